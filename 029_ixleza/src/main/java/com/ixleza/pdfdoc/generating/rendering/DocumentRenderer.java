/*
 * Drives the rendering of a document's pages in order and reports progress to registered listeners
 * at the start of the document, at the start and end of each page, and at the end of the document.
 * The drawing itself is left to subclasses, through the protected hook methods and the page
 * renderer that makePageRenderer supplies for each page. render keeps pageCount and pageIndex,
 * which the progress events read, and sets the error flag when a runtime exception escapes.
 * Because endDocument runs in a finally block, the end event and llEndDoc follow even a failed
 * run.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;

import java.util.Collection;

import javax.swing.event.EventListenerList;

public abstract class DocumentRenderer {
    /**
     * Holds class and listener pairs, which fireDocumentProgress reads back as one flat array.
     */
    private EventListenerList listeners = new EventListenerList();
    /**
     * Reset at the start of each render and set to true when page rendering throws, so llEndDoc
     * can read it through getErrorOccurred to tell a failed run from a finished one.
     */
    private boolean errorOccurred;
    /**
     * Both counters belong to the current render call and are overwritten by the next call on this
     * instance.
     */
    private int pageCount = 0;
    private int pageIndex = 0;
    /**
     * Progress messages by use: 0 ends the document, 1 begins it, 3 and 2 wrap an end-page index,
     * 4 and 5 wrap a begin-page index, and 6 reports an empty page set.
     */
    private static final String[] strings;
    static {
        String[] decoded = new String[7];
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        decoded[5] = decode("");
        decoded[6] = decode("");
        strings = decoded;
    }
    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String encoded)
    {
        // The interned result lets equal messages share one instance.
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyAt(i));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    /**
     * Positions 0, 5, 10 take the first key value, positions 1, 6, 11 the second, and so on.
     */
    private static int keyAt(int x)
    { return (x%5)==0?115: (x%5)==1?84: (x%5)==2?49: (x%5)==3?0x1A:61; }
    protected void fireDocumentProgress(RenderProgressEvent event)
    {
        Object listenerArray[] = listeners.getListenerList();
        // The array alternates class and listener, so the loop steps by two from the last pair;
        // listeners added later are notified first.
        for (int i = listenerArray.length-2; i>=0; i-=2)
        {
            if (listenerArray[i] == RenderProgressEventListener.class)
            {
                ((RenderProgressEventListener) listenerArray[i+1]).
                        renderProgressOccurred(event);
            }
        }
    }    
    public final void addDocumentProgressListener(RenderProgressEventListener listener)
    {
        listeners.add(RenderProgressEventListener.class, listener);
    }
    public final void removeDocumentProgressListener(RenderProgressEventListener listener)
    {
        listeners.remove(RenderProgressEventListener.class, listener);
    }
    /**
     * Called once for each page, and the result goes straight to llGenerate.
     */
    protected abstract PdfPageRenderer makePageRenderer(PdfGeneratedDocument document, BasePage page);
    protected final boolean getErrorOccurred()
    {
        return errorOccurred;
    }
    protected final void setErrorOccurred(boolean value)
    {
        errorOccurred = value;
    }
    private void beginDocument(PdfGeneratedDocument document)
    {
        // Clears a flag left by an earlier failed render.
        setErrorOccurred(false);
        fireDocumentProgress(new RenderProgressEvent(
                this, pageIndex, pageCount, strings[1]));
        llBeginDoc(document);
    }
    protected void llBeginDoc(PdfGeneratedDocument document) { }
    private void endDocument(PdfGeneratedDocument document)
    {
        // Reports pageCount of pageCount even after an error.
        fireDocumentProgress(new RenderProgressEvent(
                this, pageCount, pageCount, strings[0]));
        llEndDoc(document);
    }
    protected void llEndDoc(PdfGeneratedDocument document) { }
    public void render(PdfGeneratedDocument document)
    {
        render(document, document.getPages());
    }
    /**
     * pages may be a subset of the document, and pageCount and pageIndex follow this collection.
     */
    public void render(PdfGeneratedDocument document, Collection<BasePage> pages)
    {
        pageCount = pages.size();
        pageIndex = 0;
        // With no pages, one event reporting 1 of 1 tells listeners the job is done, and no hook
        // runs.
        if (pageCount == 0)
        {
            setErrorOccurred(false);
            fireDocumentProgress(new RenderProgressEvent(
                    this, 1, 1, strings[6]));
            return;
        }
        beginDocument(document);            
        try {
            for (BasePage page : pages)
            {
                renderPage(document, page);
                // The increment comes after renderPage, so endPage reports the zero-based position
                // of the page it just finished, e.g. 0 of 3 for the first page.
                pageIndex++;
            }
        }
        catch (RuntimeException e) {
            // The flag is set before the rethrow, so endDocument in the finally block already sees
            // it.
            setErrorOccurred(true);
            throw e;
        }
        finally {
            endDocument(document);                
        }
    }
    private void renderPage(PdfGeneratedDocument document, BasePage page) 
    {
        beginPage(document, page);
        generatePage(document, page, makePageRenderer(document, page));
        endPage(document, page);
    }
    private void endPage(PdfGeneratedDocument document, BasePage page)
    {
        fireDocumentProgress(new RenderProgressEvent(
                this, pageIndex, pageCount, 
                    strings[3] + pageIndex + strings[2]));
        llEndPage(document, page);
    }
    protected void llEndPage(PdfGeneratedDocument document, BasePage page) { }
    private void beginPage(PdfGeneratedDocument document, BasePage page)
    {
        // The index and total come from the document's full page list, not from the collection
        // being rendered; rendering only the third page of a 3-page document reports 2 of 3 here
        // but 0 of 1 in endPage, and List.indexOf gives -1 for a page not in the document.
        int index = document.getPages().indexOf(page);
        fireDocumentProgress(new RenderProgressEvent(
                this, index, document.getPages().size(), 
                strings[4] + index + strings[5]));
        llBeginPage(document, page);
    }
    protected void llBeginPage(PdfGeneratedDocument document, BasePage page) { }
    private void generatePage(PdfGeneratedDocument document,
            BasePage page, PdfPageRenderer renderer) 
    {
        llGenerate(document, page, renderer);
    }
    /**
     * Subclasses draw the page content here, using the renderer built for that page.
     */
    protected void llGenerate(PdfGeneratedDocument document, 
            BasePage page, PdfPageRenderer renderer) { }
}
