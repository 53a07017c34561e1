/*
 * Shows PDF pages in a JavaFX pane. A wrapped PdfDecoder decodes each page and paints it, with its
 * highlights, into an ARGB BufferedImage, which is then converted for the single ImageView the
 * pane holds. The other interface methods pass straight to that decoder, which keeps the open
 * file, search and highlight state. The page number and scaling fields are held here and read by
 * decodePage, which also overwrites the page number. closePdfFile empties the pane before the
 * decoder closes the file.
 */
package org.jpedal;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import org.jpedal.exception.PdfException;
import org.jpedal.io.ObjectStore;
import org.jpedal.io.PdfObjectReader;
import org.jpedal.objects.Javascript;
import org.jpedal.objects.PdfPageData;
import org.jpedal.objects.acroforms.AcroRenderer;

/**
 * the engine front for the JavaFX viewer: a Pane showing the page last decoded with its
 * highlighted areas; the work is done by a {@link PdfDecoder}
 */
public class PdfDecoderFX extends Pane implements PdfDecoderInt {

    /**
     * Does all parsing and rendering; when given to the second constructor it may also be used by
     * other code, which then sees the same file and highlights.
     */
    private final PdfDecoder decoder;
    /**
     * One view is reused: each decode replaces its image rather than adding another node.
     */
    private final ImageView pageView = new ImageView();
    private int pageNumber = 1;
    /**
     * Used by decodePage for both the image size and the rendering, so a new value shows only
     * after the next decode.
     */
    private float scaling = 1f;

    /** a pane with its own decoder */
    public PdfDecoderFX() {
        this(new PdfDecoder(false));
    }

    /** a pane showing the pages of the decoder (which keeps the file, its search and highlights) */
    public PdfDecoderFX(final PdfDecoder decoder) {
        this.decoder = decoder;
    }

    /** the page shown next */
    public void setPageNumber(final int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /** scale pages are shown at (1 = 72 dots an inch) */
    public void setScaling(final float scaling) {
        this.scaling = scaling;
    }

    public float getScaling() {
        return scaling;
    }

    /** takes the page off the pane */
    public void clearScreen() {
        getChildren().clear();
    }

    /** decodes the page (counted from 1) and shows it on the pane */
    @Override
    public void decodePage(final int page) throws PdfException {
        decoder.decodePage(page);
        pageNumber = page;
        // BufferedImage rejects a width or height below 1, so the size is clamped; a page reported
        // as 0 wide at this scaling gives a 1-pixel-wide image.
        final int width = Math.max(1, decoder.pageWidth(page, scaling));
        final int height = Math.max(1, decoder.pageHeight(page, scaling));
        final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = image.createGraphics();
        // The finally block disposes the graphics even when rendering throws; the exception then
        // propagates and the view keeps its previous image.
        try {
            decoder.renderPage(scaling, page, g2, true);
            decoder.paintHighlights(g2, page, scaling);
        } finally {
            g2.dispose();
        }
        // Passing null makes SwingFXUtils allocate a new WritableImage for each decode.
        pageView.setImage(SwingFXUtils.toFXImage(image, null));
        // The check stops the view being added twice, and puts it back after clearScreen has
        // removed it.
        if (!getChildren().contains(pageView)) {
            getChildren().add(pageView);
        }
        // The preferred size follows the image, so layout gives the pane the page's size at the
        // current scaling.
        setPrefSize(width, height);
    }

    @Override
    public void openPdfFile(final String fileName) throws PdfException {
        decoder.openPdfFile(fileName);
    }

    @Override
    public void openPdfFile(final String fileName, final String password) throws PdfException {
        decoder.openPdfFile(fileName, password);
    }

    @Override
    public void openPdfArray(final byte[] data) throws PdfException {
        decoder.openPdfArray(data);
    }

    @Override
    public void openPdfArray(final byte[] data, final String password) throws PdfException {
        decoder.openPdfArray(data, password);
    }

    @Override
    public boolean isEncrypted() {
        return decoder.isEncrypted();
    }

    @Override
    public boolean isPasswordSupplied() {
        return decoder.isPasswordSupplied();
    }

    @Override
    public boolean isFileViewable() {
        return decoder.isFileViewable();
    }

    @Override
    public boolean isExtractionAllowed() {
        return decoder.isExtractionAllowed();
    }

    @Override
    public boolean isForm() {
        return decoder.isForm();
    }

    @Override
    public AcroRenderer getFormRenderer() {
        return decoder.getFormRenderer();
    }

    @Override
    public int getPageCount() {
        return decoder.getPageCount();
    }

    @Override
    public PdfPageData getPdfPageData() {
        return decoder.getPdfPageData();
    }

    @Override
    public String getFileName() {
        return decoder.getFileName();
    }

    @Override
    public ObjectStore getObjectStore() {
        return decoder.getObjectStore();
    }

    @Override
    public PdfObjectReader getIO() {
        return decoder.getIO();
    }

    @Override
    public DPIFactory getDPIFactory() {
        return decoder.getDPIFactory();
    }

    @Override
    public Javascript getJavaScript() {
        return decoder.getJavaScript();
    }

    @Override
    public void setEncryptTempFiles() {
        decoder.setEncryptTempFiles();
    }

    @Override
    public void addExternalHandler(final Object handler, final int type) {
        decoder.addExternalHandler(handler, type);
    }

    @Override
    public void flushObjectValues(final boolean reset) {
        decoder.flushObjectValues(reset);
    }

    @Override
    public void setPageScaling(final float scale, final int page) {
        decoder.setPageScaling(scale, page);
    }

    @Override
    public void closePdfFile() {
        // The view is taken off the pane first, so the old page is no longer shown once the
        // decoder has closed the file.
        clearScreen();
        decoder.closePdfFile();
    }
}
