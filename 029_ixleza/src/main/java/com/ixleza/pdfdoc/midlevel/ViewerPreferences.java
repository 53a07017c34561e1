package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.Arrays;
import java.util.List;

@AtalaInternal
public class ViewerPreferences extends MLDictionaryBase {
    private boolean hideToolbar;
    private boolean hideMenubar;
    private boolean hideWindowUI;
    private boolean fitWindow;
    private boolean centerWindow;
    private boolean displayDocTitle;
    private static PageModeOption[] pageModeValues = new PageModeOption[] {
        PageModeOption.USE_NONE, PageModeOption.USE_OUTLINES,
        PageModeOption.USE_THUMBS, PageModeOption.USE_OC
    };

    /* The page modes accepted by setNonFullScreenPageMode.
     */
    private static List<PageModeOption> pageModeList = 
        Arrays.asList(pageModeValues);

    private PageModeOption nonFullScreenPageMode = PageModeOption.USE_NONE;
    private MLReadingOrder direction = MLReadingOrder.L2R;
    private MLViewBox viewArea = MLViewBox.CROP_BOX;
    private MLViewBox viewClip = MLViewBox.CROP_BOX;
    private MLViewBox printArea = MLViewBox.CROP_BOX;
    private MLViewBox printClip = MLViewBox.CROP_BOX;
    private String printScaling = defaultPrintScaling();
    private MLDuplexMode duplex = MLDuplexMode.SIMPLEX;
    private boolean pickTrayByPdfSize;
    private int[] printPageRange;
    private int numCopies;

    /**
     * @return the hideToolbar
     */
    @BeanProperty(flags = 4)
    public final boolean getHideToolbar() {
        return hideToolbar;
    }

    /**
     * @param hideToolbar the hideToolbar to set
     */
    public final void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    /**
     * @return the hideMenubar
     */
    @BeanProperty(flags = 4)
    public final boolean getHideMenubar() {
        return hideMenubar;
    }

    /**
     * @param hideMenubar the hideMenubar to set
     */
    public final void setHideMenubar(boolean hideMenubar) {
        this.hideMenubar = hideMenubar;
    }

    /**
     * @return the hideWindowUI
     */
    @BeanProperty(flags = 4)
    public final boolean getHideWindowUI() {
        return hideWindowUI;
    }

    /**
     * @param hideWindowUI the hideWindowUI to set
     */
    public final void setHideWindowUI(boolean hideWindowUI) {
        this.hideWindowUI = hideWindowUI;
    }

    /**
     * @return the fitWindow
     */
    @BeanProperty(flags = 4)
    public final boolean getFitWindow() {
        return fitWindow;
    }

    /**
     * @param fitWindow the fitWindow to set
     */
    public final void setFitWindow(boolean fitWindow) {
        this.fitWindow = fitWindow;
    }

    /**
     * @return the centerWindow
     */
    @BeanProperty(flags = 4)
    public final boolean getCenterWindow() {
        return centerWindow;
    }

    /**
     * @param centerWindow the centerWindow to set
     */
    public final void setCenterWindow(boolean centerWindow) {
        this.centerWindow = centerWindow;
    }

    /**
     * @return the displayDocTitle
     */
    @BeanProperty(flags = 4)
    public final boolean getDisplayDocTitle() {
        return displayDocTitle;
    }

    /**
     * @param displayDocTitle the displayDocTitle to set
     */
    public final void setDisplayDocTitle(boolean displayDocTitle) {
        this.displayDocTitle = displayDocTitle;
    }

    private static PageModeOption validatePageMode(PageModeOption pageMode) {
        if (pageModeList.indexOf(pageMode) < 0)
            throw new IllegalArgumentException("" + 
                    pageMode.toString());
        return pageMode;
    }

    /**
     * @return the nonFullScreenPageMode
     */
    @BeanProperty(flags = 12)
    public final PageModeOption getNonFullScreenPageMode() {
        return nonFullScreenPageMode;
    }

    /**
     * @param nonFullScreenPageMode the nonFullScreenPageMode to set
     */
    public final void setNonFullScreenPageMode(PageModeOption nonFullScreenPageMode) {
        this.nonFullScreenPageMode = validatePageMode(nonFullScreenPageMode);
    }

    public static PageModeOption defaultNonFullScreenPageMode() {
        return PageModeOption.USE_NONE;
    }

    /**
     * @return the direction
     */
    @BeanProperty(flags = 12, version=1.3)
    public final MLReadingOrder getDirection() {
        return direction;
    }

    /**
     * @param direction the direction to set
     */
    public final void setDirection(MLReadingOrder direction) {
        this.direction = direction;
    }

    public static MLReadingOrder defaultDirection() {
        return MLReadingOrder.L2R;
    }

    /**
     * @return the viewArea
     */
    @BeanProperty(flags = 12, version=1.4)
    public final MLViewBox getViewArea() {
        return viewArea;
    }

    /**
     * @param viewArea the viewArea to set
     */
    public final void setViewArea(MLViewBox viewArea) {
        this.viewArea = viewArea;
    }

    public static MLViewBox defaultViewArea() {
        return MLViewBox.CROP_BOX;
    }

    /**
     * @return the viewClip
     */
    @BeanProperty(flags = 12, version=1.4)
    public final MLViewBox getViewClip() {
        return viewClip;
    }

    /**
     * @param viewClip the viewClip to set
     */
    public final void setViewClip(MLViewBox viewClip) {
        this.viewClip = viewClip;
    }

    public static MLViewBox defaultViewClip() {
        return MLViewBox.CROP_BOX;
    }

    /**
     * @return the printArea
     */
    @BeanProperty(flags = 12, version=1.4)
    public final MLViewBox getPrintArea() {
        return printArea;
    }

    /**
     * @param printArea the printArea to set
     */
    public final void setPrintArea(MLViewBox printArea) {
        this.printArea = printArea;
    }

    public static MLViewBox defaultPrintArea() {
        return MLViewBox.CROP_BOX;
    }

    /**
     * @return the printClip
     */
    @BeanProperty(flags = 12, version=1.4)
    public final MLViewBox getPrintClip() {
        return printClip;
    }

    /**
     * @param printClip the printClip to set
     */
    public final void setPrintClip(MLViewBox printClip) {
        this.printClip = printClip;
    }

    public static MLViewBox defaultPrintClip() {
        return MLViewBox.CROP_BOX;
    }

    /**
     * @return the printScaling
     */
    @BeanProperty(flags = 12, version=1.6)
    public final String getPrintScaling() {
        return printScaling;
    }

    /**
     * @param printScaling the printScaling to set
     */
    public final void setPrintScaling(String printScaling) {
        this.printScaling = printScaling;
    }

    public static String defaultPrintScaling() {
        return "";
    }

    /**
     * @return the duplex
     */
    @BeanProperty(flags = 12, version=1.7)
    public final MLDuplexMode getDuplex() {
        return duplex;
    }

    /**
     * @param duplex the duplex to set
     */
    public final void setDuplex(MLDuplexMode duplex) {
        this.duplex = duplex;
    }

    public static MLDuplexMode defaultDuplex() {
        return MLDuplexMode.SIMPLEX;
    }

    /**
     * @return the pickTrayByPdfSize
     */
    @BeanProperty(flags = 4, version=1.7)
    public final boolean getPickTrayByPDFSize() {
        return pickTrayByPdfSize;
    }

    /**
     * @param pickTrayByPdfSize the pickTrayByPdfSize to set
     */
    public final void setPickTrayByPDFSize(boolean pickTrayByPdfSize) {
        this.pickTrayByPdfSize = pickTrayByPdfSize;
    }

    /**
     * @return the printPageRange
     */
    @BeanProperty(flags = 4, version=1.7)
    public final int[] getPrintPageRange() {
        return printPageRange;
    }

    /**
     * @param printPageRange the printPageRange to set
     */
    public final void setPrintPageRange(int[] printPageRange) {
        this.printPageRange = printPageRange;
    }

    /**
     * @return the numCopies
     */
    @BeanProperty(flags = 4, version=1.7)
    public final int getNumCopies() {
        return numCopies;
    }

    /**
     * @param numCopies the numCopies to set
     */
    public final void setNumCopies(int numCopies) {
        this.numCopies = numCopies;
    }

    public static int defaultNumCopies() {
        return 1;
    }
}
