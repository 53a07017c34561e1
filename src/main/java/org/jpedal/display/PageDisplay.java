/*
 * Declares the page display a Swing window drives: updateDisplay shows a page through a
 * PageRenderer, and further calls set scaling, view mode, viewable area, selection, highlights,
 * cursor and popups, paint forms onto AWT graphics or a JavaFX pane, and stop or dispose
 * rendering. With no bodies or fields here, state and call order belong to the implementation.
 */
package org.jpedal.display;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javafx.scene.layout.Pane;

import org.jpedal.objects.acroforms.AcroRenderer;
import org.jpedal.render.PageRenderer;
import org.jpedal.text.TextHighlight;

/**
 * a display of the viewer's pages as the Swing window drives it (the Swing one is
 * {@link org.jpedal.display.swing.PageViewPanel}); the JavaFX window's is {@link Display}
 */
public interface PageDisplay {

    /** shows currentPage */
    void updateDisplay(float rawPercentageDone, int currentPage, int maximumX, PageRenderer renderer, boolean onlyShowSubsetOfData);

    /** width and height of the page shown */
    int[] getPageSize(int currentPage);

    void refreshDisplay();

    /** shows the pages at the decoder's scaling */
    void setScaling(float factor);

    void setDisplayView(int currentView, int mode);

    void stopRendering();

    int getPageX(int next);

    int getPageY(int currentPage);

    int getScaledPageY(int cursor, float scaling);

    void disposeView();

    void setDisplayRenderer(DisplayRenderer displayRenderer);

    void setAccelerated(boolean status);

    void setAlwaysRedraw(boolean b);

    void resetViewableArea();

    void clearSelection();

    void setCurrentPage(int currentPage);

    void updatePopups(boolean forceHide, PopupOptions displayPopups);

    void setObjectValue(int pageView, Object val);

    /**
     * getSelectedArea and setSelectedArea pass the selection as an int[], the same form in both
     * directions.
     */
    int[] getSelectedArea();

    void setSelectedArea(int[] vals);

    float getPreviousScaling();

    /**
     * getFeature and setFeature work on an on/off state keyed by a DisplayFeature value.
     */
    boolean getFeature(DisplayFeature command);

    void setFeature(DisplayFeature type, boolean status);

    double getDisplayOffset();

    Rectangle getDisplayedRectangle();

    int[] getCursorBox();

    void setHighlightArea(Rectangle persistentHiliteArea, boolean automaticScroll);

    void drawBorder();

    void setCursorType(int cursor_type);

    void hideCursor();

    void paintForms(Graphics2D g2, AcroRenderer acrobj, TextHighlight currentHighlight);

    void drawPageBorder(Rectangle currentPageRectangle, Color colour, int currentPage, int pageWidth, int viewableHeight);

    void updateHighlightAreas(int[] hiliteAreas, int pageHeight, int pdfPageWidth, int offsets, int rotation);

    void paintPage(Graphics g2, float scaling);

    /**
     * setViewableArea and setViewableSize each return an AffineTransform, one from a Rectangle and
     * one from an int[] of dimensions, so the caller gets the transform for the new area back from
     * the same call.
     */
    AffineTransform setViewableArea(Rectangle page);

    AffineTransform setViewableSize(int[] dim);

    void setViewableRect(Rectangle viewableRect);

    void paintFormsOnPane(Pane pane, AcroRenderer acrobj, TextHighlight currentHighlight);

    Rectangle getCurrentBounds();
}
