/*
 * Maps each resample method to the filter function that weighs source samples.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.imageprocessing.ResampleMethod;

/**
 * The filter functions of the colour-mapped-to-RGB resample methods.
 */
public final class FilterFactory {
    private FilterFactory() {
    }

    public static ResampleFilter getFilter(ResampleMethod method) {
        switch (method) {
        case BILINEAR:
            return new TriangleFilter();
        case BICUBIC:
            return new CatromFilter();
        case ABCUBIC:
            return new Cubic1Filter();
        case BSPLINE:
            return new BSplineFilter();
        // Both methods share the box filter.
        case NGATE:
        case BOXAVERAGE:
            return new BoxFilter();
        case LANCZOS:
            return new LanczosFilter();
        case GENERALIZED_COS:
            return new HammingFilter();
        case COSTABLE:
            return new HanningFilter();
        // The boolean chooses a cosine window (true) or a wider sinc as the window (false).
        case TWOLOBED_COS:
            return new LobedSincFilter(2, true);
        case THREELOBED_COS:
            return new LobedSincFilter(3, true);
        case GENERALIZED_SC:
            return new SincFilter();
        case TWOLOBED_SC:
            return new LobedSincFilter(2, false);
        case THREELOBED_SC:
            return new LobedSincFilter(3, false);
        // Any method not listed here is rejected, and its name becomes the message. A null method
        // throws a NullPointerException from the switch instead.
        default:
            throw new IllegalArgumentException(method.toString());
        }
    }
}
