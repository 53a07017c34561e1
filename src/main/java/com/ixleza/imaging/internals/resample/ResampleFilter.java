package com.ixleza.imaging.internals.resample;

/**
 * A filter function for resampling: its value at a distance from the sample centre, and the
 * distance beyond which it is zero (its support).
 */
public abstract class ResampleFilter {
    /** The support of the filter. */
    public abstract double getFilterConstant();

    /** The weight at distance t. */
    public abstract double filter(double t);

    /**
     * Computes sin(pi x) / (pi x), which is zero at every nonzero integer. x = 0 returns 1 so that
     * 0 / 0 never happens.
     */
    static double sinc(double x) {
        if (x == 0)
            return 1;
        x *= Math.PI;
        return Math.sin(x) / x;
    }
}
