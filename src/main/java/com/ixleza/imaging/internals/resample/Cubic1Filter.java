/*
 * Gives the cubic convolution weight with a = -0.5, which is nonzero below distance 2.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The cubic convolution filter with a = -0.5.
 */
class Cubic1Filter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 2.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return cubic(t, -0.5);
    }

    /**
     * Shared with the a = -1 filter. For any a, the weight is 1 at t = 0, and both pieces give 0
     * at t = 1.
     */
    static double cubic(double t, double a) {
        if (t < 1)
            return ((a + 2) * t - (a + 3)) * t * t + 1;
        if (t < 2)
            return ((a * t - 5 * a) * t + 8 * a) * t - 4 * a;
        return 0;
    }
}
