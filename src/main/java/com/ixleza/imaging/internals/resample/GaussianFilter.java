/*
 * Gives a Gaussian weight, exp(-2t²) times sqrt(2/π), which is zero from t = 1.25, the support it
 * reports.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The Gaussian filter.
 */
class GaussianFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 1.25;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return t < 1.25 ? Math.exp(-2 * t * t) * Math.sqrt(2 / Math.PI) : 0;
    }
}
