/*
 * Plugs a JavaFX PageView into the viewer as the Display implementation. The constructor swaps the
 * viewer's page container in the split pane for the new PageView and links the zoom property and
 * split pane items to listeners. closeDisplay reverses that swap. Of the interface methods,
 * updateView, scrollToPosition, setScaling and getPageSize pass work to the PageView or the
 * decoder. Several others return fixed values or throw UnsupportedOperationException, and the rest
 * do nothing. The message table used by the constructor and the throwing methods is filled in a
 * static block, which runs at class initialisation before any constructor or method call.
 */
package org.jpedal.display.javafx;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.application.Platform;
import javafx.scene.layout.Pane;

import org.jpedal.PdfDecoderFX;
import org.jpedal.PdfDecoderInt;
import org.jpedal.display.AnnotationHandler;
import org.jpedal.display.BoxList;
import org.jpedal.display.Display;
import org.jpedal.display.PageView;
import org.jpedal.display.RenderData;
import org.jpedal.exception.PdfException;
import org.jpedal.examples.viewer.gui.FxGui;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.render.Renderer;
import org.jpedal.text.TextHighlight;
import org.jpedal.utils.LogUtils;

/**
 * handle interaction between FX Viewer and its PageView
 */
public class FxDisplayPane implements Display {

    final PageView pageView;

    final FxGui viewerFrame;

    /**
     * The decoder must be a PdfDecoderFX, or the cast below throws ClassCastException. The split
     * pane must already hold at least two items, because item 1 supplies the initial minimum size.
     */
    public FxDisplayPane(final FxGui gui, final PdfDecoderInt pdfDecoder) {

        viewerFrame = (FxGui)gui;

        pageView = new PageView(pdfDecoder, true);
        // ScaleListener receives this pane, so zoom changes made on the PageView are reported back
        // through it.
        pageView.zoomProperty().addListener(new ScaleListener(this));
        pageView.setPageGaps(viewerFrame.getSettings().getSetting(1), viewerFrame.getSettings().getSetting(2));

        final PdfDecoderFX pdfPage = (PdfDecoderFX) pdfDecoder;

        // Removes whatever the decoder node already holds before the PageView takes over
        // rendering.
        pdfPage.getChildren().clear();

        final ItemsListener listchangeListener = new ItemsListener(this);
        // Registered before the add and remove below, so the listener also sees the swap itself.
        viewerFrame.getSplitPane().getItems().addListener(listchangeListener);

        final double w = viewerFrame.getSplitPane().getItems().get(1).getBoundsInLocal().getWidth();
        final double h = viewerFrame.getSplitPane().getItems().get(1).getBoundsInLocal().getHeight();

        pageView.setMinSize(w, h);

        // The new view is added before the old container is removed, so the split pane always
        // holds a page item during the swap.
        try {
            viewerFrame.getSplitPane().getItems().add(pageView);
            viewerFrame.getSplitPane().getItems().remove(viewerFrame.getPageContainer());

            viewerFrame.setNavigationEnabled(true, false);
            viewerFrame.setControlsEnabled(true, true);
            viewerFrame.setSelectedPages(new int[] {});
        }catch (final IllegalArgumentException ie) {

            viewerFrame.showMessage(LogUtils.getMessage(FxDisplayPane.messages[3]) + ie);

            // setDisplayView must run on the JavaFX application thread, so off that thread it is
            // queued with Platform.runLater.
            if(Platform.isFxApplicationThread()) {
                gui.setDisplayView(1, 2);
            }else {
                Platform.runLater(new SetDisplayViewTask(this, gui));
            }
        }
    }

    @Override
    public double getDisplayScaling() {
        throw new UnsupportedOperationException(FxDisplayPane.messages[5]);
    }

    @Override
    public AffineTransform getPageTransform(final Rectangle pageSize) throws PdfException {
       return null;
    }

    @Override
    public AffineTransform getRotationTransform(final int[] rotations) throws PdfException {
       return null;
    }

    @Override
    public void setViewableArea(final Rectangle area) {

    }

    @Override
    public void repaintArea(final Rectangle area, final boolean wipeOnly) {
        throw new UnsupportedOperationException(FxDisplayPane.messages[0]);
    }

    @Override
    public void changePage(final int pageIndex, final int newPage) {
    }

    @Override
    public void resetDisplay() {
    }

    @Override
    public void updateView() {
        // updateView only refreshes the PageView; the many empty Display methods leave all other
        // work to it.
        pageView.refresh();
    }

    @Override
    public void clearDisplay() {
    }

    @Override
    public void disposeDisplay() {
    }

    @Override
    public void resetView() {
    }

    @Override
    public void scrollToPosition(final float pdfYPos, final int displayHeight, final int pageEnd, final Renderer r,
                  final boolean cropped) {

        // Only displayHeight is used as the scroll target; the PDF position, page end, renderer
        // and crop flag are ignored.
        pageView.scrollTo(displayHeight);
    }

    @Override
    public void stopRendering() {

    }

    @Override
    public void refreshDisplay() {

    }

    @Override
    public void setAnnotationsVisible(final boolean showAnnots, final AnnotationHandler formsHandler) {
    }

    @Override
    public void paintPane(final Pane rootContainer, final AcroRenderer formsHandler,
                  final TextHighlight textHandler) {
    }

    @Override
    public void paintPage(final Graphics2D g2, final AcroRenderer formsHandler,
                  final TextHighlight textHandler) {

    }

    @Override
    public void updatePixels(final int[] vals, final int width, final int height, final int x, final int y) {
    }

    @Override
    public void drawSelection(final Rectangle currentSelection, final Color selectionColor,
                  final int x, final int y, final int mode) {

    }

    @Override
    public void paintOverlay(final Graphics g2, final float frac) {
    }

    @Override
    public Rectangle getDisplayedRectangle() {
        throw new UnsupportedOperationException(FxDisplayPane.messages[2]);
    }

    @Override
    public Rectangle getVisibleRectangle() {
        throw new UnsupportedOperationException(FxDisplayPane.messages[1]);
    }

    /**
     * pageIndex is ignored; the size is the decoder node's current width and height, truncated to
     * int.
     */
    @Override
    public int[] getPageSize(final int pageIndex) {
        final int[] nos = new int[2];

        nos[0] = (int) ((PdfDecoderFX) pageView.getDecoder()).getWidth();
        nos[1] = (int) ((PdfDecoderFX) pageView.getDecoder()).getHeight();

        return nos;
    }

    @Override
    public int getDimension(final int type) {
        return 0;
    }

    @Override
    public int[] getDisplayOffsets() {
        throw new UnsupportedOperationException(FxDisplayPane.messages[4]);
    }

    @Override
    public int getScaledOffset(final int id, final float scaling) {
        return 0;
    }

    @Override
    public void setRenderData(final RenderData renderData) {
    }

    @Override
    public int getAdjustedPage(final int current) {
        return 0;
    }

    @Override
    public int[] getPopupPosition() {
        return new int[0];
    }

    @Override
    public void setPopupPosition(final int[] popup_xy) {
    }

    @Override
    public float getZoomFactor() {
        return 0;
    }

    @Override
    public boolean hasBoxes(final BoxList boxList) {
        return false;
    }

    @Override
    public void setBoxList(final BoxList boxList, final boolean enabled) {
    }

    /**
     * newScaleFactor is not used; the decoder's own scaling is copied into the PageView zoom.
     */
    @Override
    public void setScaling(final float newScaleFactor) {

        //only update the view if its zoom differs from the decoder's scaling
        if (pageView.getDecoder().getScaling() != pageView.zoomProperty().doubleValue()) {
            pageView.setZoom(pageView.getDecoder().getScaling());
        }
    }

    @Override
    public void setViewMode(final int mode) {
    }

    @Override
    public void closeDisplay() {

        // Mirrors the constructor's swap, again adding before removing so the split pane is never
        // left without a page item.
        viewerFrame.getSplitPane().getItems().add(viewerFrame.getPageContainer());

        viewerFrame.getSplitPane().getItems().remove(pageView);
    }

    @Override
    public void setActive(final boolean b) {

    }

    @Override
    public void setBusy(final boolean b) {

    }

    @Override
    public void decodePages(final int i, final Object decode_page_parser_lock) {

    }

    /**
     * Holds six entries, indexed 0 to 5 by the throwing methods and the constructor's error
     * message.
     */
    private final static String[] messages;

    // message texts are stored XOR-encoded
    static {
        // Each entry is decoded independently with the same five-position key cycle, and the
        // result is interned.
        final String[] encoded = {"", "", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                final int key;
                switch (k % 5) {
                    case 0:
                        key = 57;
                        break;
                    case 1:
                        key = 5;
                        break;
                    case 2:
                        key = 96;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[k] = (char) (chars[k] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        messages = decoded;
    }

    @Override
    public void setMode(final int mode) {

    }
}
