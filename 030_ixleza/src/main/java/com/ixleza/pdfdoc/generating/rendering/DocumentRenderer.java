package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.BasePage;
import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;

import java.util.Collection;

import javax.swing.event.EventListenerList;

/**
 * Abstract base class for renderers, driving document-level rendering. Progress
 * events are fired as the document and each of its pages begin and end.<br/>
 * <br/>
 * Implementers supply a {@link PdfPageRenderer} for each page via
 * {@link #makePageRenderer(PdfGeneratedDocument, BasePage)} and may override
 * {@link #llBeginDoc(PdfGeneratedDocument)},
 * {@link #llBeginPage(PdfGeneratedDocument, BasePage)},
 * {@link #llGenerate(PdfGeneratedDocument, BasePage, PdfPageRenderer)},
 * {@link #llEndPage(PdfGeneratedDocument, BasePage)} and
 * {@link #llEndDoc(PdfGeneratedDocument)}.
 */

public abstract class DocumentRenderer {
    private EventListenerList listeners = new EventListenerList();
    private boolean m_ErrorOccurred;
    private int m_PageCount = 0;
    private int m_PageNumber = 0;

    /**
     * Fires a {@link RenderProgressEvent}.
     * @param e the event to fire
     */
    protected void fireDocumentProgress(RenderProgressEvent e) {
        Object[] items = listeners.getListenerList();
        for (int i = items.length - 2; i >= 0; i -= 2) {
            if (items[i] == RenderProgressEventListener.class) {
                ((RenderProgressEventListener)items[i + 1]).renderProgressOccurred(e);
            }
        }
    }

    /**
     * Add a RenderProgressEvent listener.
     * 
     * @param l
     *            a <tt>RenderProgressEventListener</tt> to add to our listeners.
     */
    public final void addDocumentProgressListener(
        RenderProgressEventListener l) {
        listeners.add(RenderProgressEventListener.class, l);
    }

    /**
     * Remove a RenderProgressEvent listener.
     * 
     * @param l
     *            a <tt>RenderProgressEventListener</tt> to remove from our
     *            listeners.
     */
    public final void removeDocumentProgressListener(
        RenderProgressEventListener l) {
        listeners.remove(RenderProgressEventListener.class, l);
    }

    /**
     * Gets a value indicating whether an error occurred during rendering.
     * @return A <tt>true</tt> value indicates that an error occurred during the rendering process.
     */
    protected final boolean getErrorOccurred() {
        return m_ErrorOccurred;
    }

    /**
     * Sets a value indicating whether an error occurred during rendering.
     * @param value A <tt>true</tt> value indicates an error occurred.
     */
    protected final void setErrorOccurred(boolean value) {
        m_ErrorOccurred = value;
    }

    private void startDocument(PdfGeneratedDocument doc) {
        setErrorOccurred(false);
        fireDocumentProgress(new RenderProgressEvent(this, m_PageNumber, m_PageCount, strings[6]));
        llBeginDoc(doc);
    }

    private void finishDocument(PdfGeneratedDocument doc) {
        fireDocumentProgress(new RenderProgressEvent(this, m_PageCount, m_PageCount, strings[3]));
        llEndDoc(doc);
    }

    /**
     * Renders all pages of the specified {@link PdfGeneratedDocument}.
     * @param doc The <tt>PdfGeneratedDocument</tt> to render.
     */
    public void render(PdfGeneratedDocument doc) {
    	render(doc, doc.getPages());
    }
    
    /**
     * Renders the given pages of the specified {@link PdfGeneratedDocument}.
     * @param doc The <tt>PdfGeneratedDocument</tt> to render.
     * @param pages The ordered sequence of pages (as {@link BasePage}s) to render.
     */
    public void render(PdfGeneratedDocument doc, Collection<BasePage> pages) {
        try {
            // Set up for fires
            m_PageCount = pages.size();
            m_PageNumber = 0;

            // If no pages, report completion and stop
            if (m_PageCount == 0) {
                setErrorOccurred(false);
                fireDocumentProgress(new RenderProgressEvent(this, 1, 1,
                    strings[0]));
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        }

        startDocument(doc);
        try {
            for (BasePage page : pages) {
                renderPage(doc, page);
                
                //only advance if no exception back
                m_PageNumber++;
            }
        } catch (RuntimeException e) {
            setErrorOccurred(true);
            throw e;
        } finally {
    	    finishDocument(doc);
        }
    }

    private void renderPage(PdfGeneratedDocument doc, BasePage page) {
        startPage(doc, page);

        PdfPageRenderer rend = makePageRenderer(doc, page);
        generatePage(doc, page, rend);

        finishPage(doc, page);
    }

	private void finishPage(PdfGeneratedDocument doc, BasePage page) {
		fireDocumentProgress(new RenderProgressEvent(this, m_PageNumber, m_PageCount, strings[4] + m_PageNumber + strings[5]));
		llEndPage(doc, page);
	}

	/**
	 * Override this method to perform custom logic after a page has been rendered.
	 * The default implementation does nothing.
	 * @param currentPage the <tt>BasePage</tt> on which to perform operations.
	 */
	protected void llEndPage(PdfGeneratedDocument doc, BasePage currentPage) {
	}
	
	private void startPage(PdfGeneratedDocument doc, BasePage page) {
        int pgIndex = doc.getPages().indexOf(page);
        fireDocumentProgress(new RenderProgressEvent(this, pgIndex, 
            doc.getPages().size(), strings[2] + pgIndex + strings[1]));
       
        llBeginPage(doc, page);
    }
    /**
     * Override this method to perform custom logic before a page is rendered.
     * The default implementation does nothing.
     * @param currentPage the <tt>BasePage</tt> on which to perform operations.
     */
    protected void llBeginPage(PdfGeneratedDocument doc, BasePage currentPage) {
    }

    
    private void generatePage(PdfGeneratedDocument doc, BasePage page, 
            PdfPageRenderer renderer) {
        try {
            llGenerate(doc, page, renderer);
        } catch (RuntimeException e) {
            throw e;
        }
    }
    
    /**
     * Makes a {@link PdfPageRenderer} for a particular page in a {@link PdfGeneratedDocument}.
     * @param doc the <tt>PdfGeneratedDocument</tt> to select a <tt>PdfPageRenderer</tt> for.
     * @param page the <tt>BasePage</tt> in <tt>doc</tt> onto which the renderer will write.
     * @return a <tt>PdfPageRenderer</tt> for the given <tt>page</tt> in the given <tt>doc</tt>.
     */
    protected abstract PdfPageRenderer makePageRenderer(
    		PdfGeneratedDocument doc, BasePage page);
    
    protected void llBeginDoc(PdfGeneratedDocument doc) {
    	//default implementation does nothing.
    }
    
    /**
     * Override this method to render a page. The default implementation does nothing.
     * @param doc The document to render to.
     * @param page the <tt>BasePage</tt> in <tt>doc</tt> onto which the renderer will write.
     * @param renderer a <tt>PdfPageRenderer</tt> for the given <tt>page</tt> in the given <tt>doc</tt>.
     */
    protected void llGenerate(PdfGeneratedDocument doc, BasePage page, 
            PdfPageRenderer renderer) {
        //default implementation does nothing.
    }
    
    protected void llEndDoc(PdfGeneratedDocument doc) {
    	//default implementation does nothing.
    }
    
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }
    
    // Strings are stored XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] digits = encoded.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 115;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 108;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 101;
                    break;
            }
            digits[i] = (char) (digits[i] ^ key);
        }
        return new String(digits).intern();
    }
}
