package com.ixleza.imaging.internals.resample;

/**
 * The box filter: every sample within half a pixel weighs the same.
 */
class BoxFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        // The |t| beyond which filter returns 0.
        return 0.5;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        // At exactly 0.5 the weight is 1, so a sample half a pixel away still counts fully.
        return t <= 0.5 ? 1 : 0;
    }
}
