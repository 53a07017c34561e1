/*
 * Gives the cubic convolution weight with a = -1 through the shared cubic, within a support of 2.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The cubic convolution filter with a = -1.
 */
class Cubic2Filter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 2.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return Cubic1Filter.cubic(t, -1.0);
    }
}
