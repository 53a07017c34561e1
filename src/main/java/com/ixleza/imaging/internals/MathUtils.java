package com.ixleza.imaging.internals;

/**
 * Number sums the TIFF value types share.
 */
public final class MathUtils {
    private MathUtils() {
    }

    /** The value without its fraction, toward zero. */
    public static double trunc(double value) {
        // -2.7 gives -2.0 and 2.7 gives 2.0, where Math.floor would give -3.0 for the first.
        return value < 0 ? Math.ceil(value) : Math.floor(value);
    }
}
