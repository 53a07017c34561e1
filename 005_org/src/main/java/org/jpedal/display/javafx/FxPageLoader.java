/*
 * Loads pages for the JavaFX viewer on top of PageLoader. loadPage checks the inherited
 * decodedPages map, so each cache key is decoded at most once. It then marks the key as decoded
 * and tells the decoder which page is displayed. decodePage passes the key to the decoder and only
 * logs any exception, so a failure never reaches loadPage's caller. The constructor adds nothing
 * to PageLoader's setup.
 */
package org.jpedal.display.javafx;

import org.jpedal.PdfDecoder;
import org.jpedal.PdfPage;
import org.jpedal.SwingHandler;
import org.jpedal.display.DisplayState;
import org.jpedal.display.PageLoader;
import org.jpedal.display.PageSearch;
import org.jpedal.gui.ViewerGui;
import org.jpedal.io.ObjectDecoder;
import org.jpedal.objects.PdfObject;
import org.jpedal.objects.acroforms.FormsHandler;
import org.jpedal.parser.HighlightHandler;
import org.jpedal.render.PageRenderer;
import org.jpedal.render.Renderer;
import org.jpedal.utils.LogWriter;

/**
 * Decodes pages on demand, remembering which ones have already been decoded
 *
 */
class FxPageLoader extends PageLoader {

    private static final String logPrefix;

    // message text is stored XOR-encoded
    static {
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logPrefix = new String(chars).intern();
    }

    @Override
    public Renderer createRenderer(final int pageNumber) {
        // The false argument is passed to PageRenderer unchanged; each call builds a new renderer
        // over the decoder's object store.
        return new PageRenderer(pageNumber, decoder.getObjectStore(), false);
    }

    /**
     * Only cacheHashCode reaches the decoder; id and flags are not used here.
     */
    @Override
    public void decodePage(final int cacheHashCode, int id, final int flags) {

        try {
            decoder.decode(cacheHashCode);
        }catch (final Exception e) {
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(logPrefix + e);
            }
        }

    }

    @Override
    public void loadPage(final int cacheHashCode, final int id, final int flags) {

        //only decode pages not already decoded
        if(decodedPages.get(cacheHashCode)==null) {
            decodePage(cacheHashCode, id, flags);
        }

        // The key is stored even when decodePage logged an exception, so a later call with the
        // same key does not decode again. The decoder must be a PdfPage for the following cast.
        decodedPages.put(cacheHashCode, "");
        ((PdfPage)decoder).setDisplayedPage(id);

    }

    /**
     * Does nothing, because decoding here runs synchronously inside loadPage.
     */
    @Override
    public void stopLoading() {
    }

    FxPageLoader(ViewerGui gui, PdfDecoder current, PdfObject formRenderer, PageSearch search, DisplayState displayState, final Renderer r, int type, SwingHandler swing, ObjectDecoder iod, FormsHandler formsHandler, HighlightHandler highlightHandler) {
        super(gui, current, formRenderer, search, displayState, r, type, swing, iod, formsHandler, highlightHandler);
    }
}
