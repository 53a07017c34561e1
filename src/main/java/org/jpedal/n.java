package org.jpedal;

import java.awt.Graphics2D;

import org.jpedal.exception.PdfException;

/**
 * the engine front under the one-letter name and members the page image exporter (renderToG2)
 * calls: a {@link PdfDecoder}, each member handing on to the one its caller's use shows
 */
public class n extends PdfDecoder {

    private static final long serialVersionUID = 1L;

    public n() {
        super(false);
    }

    /** openPdfFile */
    public void b(final String fileName) throws PdfException {
        openPdfFile(fileName);
    }

    /** openPdfFile with a password */
    public void a(final String fileName, final String password) throws PdfException {
        openPdfFile(fileName, password);
    }

    /** openPdfArray */
    public void a(final byte[] data) throws PdfException {
        openPdfArray(data);
    }

    /** openPdfArray with a password */
    public void a(final byte[] data, final String password) throws PdfException {
        openPdfArray(data, password);
    }

    /** isEncrypted */
    public boolean G() {
        return isEncrypted();
    }

    /** isPasswordSupplied */
    public boolean H() {
        return isPasswordSupplied();
    }

    /** isExtractionAllowed */
    public boolean K() {
        return isExtractionAllowed();
    }

    /** isOpen */
    public boolean f() {
        return isOpen();
    }

    /** flushObjectValues */
    public void a(final boolean reset) {
        flushObjectValues(reset);
    }

    /** closePdfFile */
    public void n() {
        closePdfFile();
    }

    /** getPageCount */
    public int F() {
        return getPageCount();
    }

    /** getFileName */
    public String W() {
        return getFileName();
    }

    /**
     * renderPage: the page drawn on what g2 holds (not cleared to white first); this engine
     * always draws the crop box, so ignoreCrop changes nothing
     */
    public void a(final float scale, final int page, final Graphics2D g2, final boolean ignoreCrop) throws PdfException {
        renderPage(scale, page, g2, false);
    }

    /** getPdfPageData, under the names the exporter reads the page sizes by */
    public PageSizes r() {
        return new PageSizes(getPdfPageData());
    }

    /** the page sizes of the open file */
    public static final class PageSizes {

        private final org.jpedal.objects.PdfPageData pageData;

        PageSizes(final org.jpedal.objects.PdfPageData pageData) {
            this.pageData = pageData;
        }

        /** getCropBoxHeight */
        public int r(final int page) {
            return pageData.getCropBoxHeight(page);
        }

        /** getCropBoxWidth */
        public int n(final int page) {
            return pageData.getCropBoxWidth(page);
        }

        /** getRotation */
        public int u(final int page) {
            return pageData.getRotation(page);
        }
    }
}
