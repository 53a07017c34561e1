/*
 * Gives the cubic B-spline weight, which is nonzero below distance 2, the support reported by
 * getFilterConstant.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The cubic B-spline filter.
 */
class BSplineFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 2.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        if (t < 1)
            return (0.5 * t * t * t) - t * t + 2.0 / 3.0;
        if (t < 2) {
            t = 2 - t;
            return t * t * t / 6.0;
        }
        return 0;
    }
}
