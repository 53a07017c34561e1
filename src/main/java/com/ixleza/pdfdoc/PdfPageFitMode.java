package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.FitMode;

/**
 * How a destination shows its page in the window.
 */
public enum PdfPageFitMode {
    POINT_ZOOM(FitMode.XYZ),
    FIT_PAGE(FitMode.FIT),
    FIT_WIDTH(FitMode.FIT_H),
    FIT_HEIGHT(FitMode.FIT_V),
    FIT_RECTANGLE(FitMode.FIT_R),
    FIT_BOUNDS(FitMode.FIT_B),
    /**
     * Maps to FitBH: the page's bounding box fitted to the window's width.
     */
    FIT_BOUNDS_WIDTH(FitMode.FIT_BH);

    /**
     * Fixed per constant, so toMLFitMode is a plain lookup with no switch to keep in step.
     */
    private final FitMode mlFitMode;

    PdfPageFitMode(FitMode mlFitMode) {
        this.mlFitMode = mlFitMode;
    }

    /** The fit mode of a midlevel destination. */
    public FitMode toMLFitMode() {
        return mlFitMode;
    }
}
