/*
 * Declares what a page display offers the window that drives it: transforms for a page size or
 * rotations, painting onto AWT graphics or a JavaFX pane, scrolling and page changes, selection,
 * box and popup state, and calls that reset, stop, refresh, close or dispose it. It has no bodies
 * or fields, so any shared state or order of calls belongs to the implementing class.
 */
package org.jpedal.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import org.jpedal.exception.PdfException;
import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.render.Renderer;
import org.jpedal.text.TextHighlight;

/**
 * a display of the viewer's pages, as the window drives it (the JavaFX one is
 * {@link org.jpedal.display.javafx.FxDisplayPane})
 */
public interface Display {

    double getDisplayScaling();

    /**
     * Both transform getters are declared to throw PdfException, so each caller must catch or pass
     * on a failure to build the transform.
     */
    AffineTransform getPageTransform(Rectangle pageSize) throws PdfException;

    AffineTransform getRotationTransform(int[] rotations) throws PdfException;

    void setViewableArea(Rectangle area);

    void repaintArea(Rectangle area, boolean wipeOnly);

    void changePage(int pageIndex, int newPage);

    void resetDisplay();

    /** shows the pages again */
    void updateView();

    void clearDisplay();

    void disposeDisplay();

    void resetView();

    void scrollToPosition(float pdfYPos, int displayHeight, int pageEnd, Renderer r, boolean cropped);

    void stopRendering();

    void refreshDisplay();

    void setAnnotationsVisible(boolean showAnnots, AnnotationHandler formsHandler);

    /**
     * paintPane and paintPage take the same forms handler and text highlight but draw into a
     * JavaFX Pane and an AWT Graphics2D, so one display type has to serve either toolkit.
     */
    void paintPane(Pane rootContainer, AcroRenderer formsHandler, TextHighlight textHandler);

    void paintPage(Graphics2D g2, AcroRenderer formsHandler, TextHighlight textHandler);

    void updatePixels(int[] vals, int width, int height, int x, int y);

    void drawSelection(Rectangle currentSelection, Color selectionColor, int x, int y, int mode);

    void paintOverlay(Graphics g2, float frac);

    Rectangle getDisplayedRectangle();

    Rectangle getVisibleRectangle();

    /** width and height of the page shown */
    int[] getPageSize(int pageIndex);

    int getDimension(int type);

    int[] getDisplayOffsets();

    int getScaledOffset(int id, float scaling);

    void setRenderData(RenderData renderData);

    int getAdjustedPage(int current);

    int[] getPopupPosition();

    void setPopupPosition(int[] popup_xy);

    float getZoomFactor();

    boolean hasBoxes(BoxList boxList);

    void setBoxList(BoxList boxList, boolean enabled);

    /** shows the pages at the decoder's scaling */
    void setScaling(float newScaleFactor);

    void setViewMode(int mode);

    /** gives the window back its own page container */
    void closeDisplay();

    void setActive(boolean b);

    void setBusy(boolean b);

    void decodePages(int i, Object decode_page_parser_lock);

    void setMode(int mode);
}
