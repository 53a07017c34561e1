/*
 * Gives the tent weight 1 - |t|, for example 0.75 at t = 0.25, and 0 from t = 1, its support.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The triangle (tent) filter.
 */
class TriangleFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 1.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return t < 1 ? 1 - t : 0;
    }
}
