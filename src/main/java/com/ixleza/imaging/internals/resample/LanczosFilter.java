/*
 * Gives sinc(t) windowed by sinc(t / 3), which is zero from t = 3, the support it reports.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The Lanczos filter of three lobes.
 */
class LanczosFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 3.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return t < 3 ? sinc(t) * sinc(t / 3) : 0;
    }
}
