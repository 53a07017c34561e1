package com.ixleza.imaging.imageprocessing;

/**
 * How a resample computes the new pixels: by a fixed method, or with one of the filter functions
 * (the ..._FILTER methods). The methods after them are the filters of the colour-mapped-to-RGB resample.
 */
public enum ResampleMethod {
    DEFAULT(false),
    NEAREST_NEIGHBOR(false),
    BILINEAR(false),
    BICUBIC(false),
    AREA_AVERAGE(false),
    BELL_FILTER(true),
    BOX_FILTER(true),
    BSPLINE_FILTER(true),
    CATROM_FILTER(true),
    CUBIC1_FILTER(true),
    CUBIC2_FILTER(true),
    GAUSSIAN_FILTER(true),
    HAMMING_FILTER(true),
    HANNING_FILTER(true),
    HERMINTE_FILTER(true),
    LANCZOS_FILTER(true),
    MITCHELL_FILTER(true),
    SINC_FILTER(true),
    TRIANGLE_FILTER(true),
    /**
     * From here on the methods are marked false, though they are filters of the
     * colour-mapped-to-RGB resample.
     */
    NGATE(false),
    BSPLINE(false),
    BOXAVERAGE(false),
    GENERALIZED_COS(false),
    LANCZOS(false),
    TWOLOBED_COS(false),
    THREELOBED_COS(false),
    ABCUBIC(false),
    COSTABLE(false),
    GENERALIZED_SC(false),
    TWOLOBED_SC(false),
    THREELOBED_SC(false);

    /**
     * True exactly for the ..._FILTER constants.
     */
    private final boolean filterFunction;

    ResampleMethod(boolean filterFunction) {
        this.filterFunction = filterFunction;
    }

    /** Whether the method resamples with a filter function. */
    public boolean isFilterFunction() {
        return filterFunction;
    }
}
