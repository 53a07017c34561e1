/*
 * Gives the Hermite cubic weight, 1 at t = 0 and falling smoothly to 0 at t = 1, within a support
 * of 1.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The Hermite filter.
 */
class HermiteFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 1.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        return t < 1 ? (2 * t - 3) * t * t + 1 : 0;
    }
}
