/*
 * Gives the Mitchell-Netravali cubic weight with B = C = 1/3, which is nonzero below distance 2.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The Mitchell-Netravali cubic filter (B = C = 1/3).
 */
class MitchellFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 2.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        final double b = 1.0 / 3.0, c = 1.0 / 3.0;
        double t2 = t * t;
        if (t < 1)
            return ((12 - 9 * b - 6 * c) * t * t2 + (-18 + 12 * b + 6 * c) * t2 + (6 - 2 * b)) / 6;
        if (t < 2)
            return ((-b - 6 * c) * t * t2 + (6 * b + 30 * c) * t2 + (-12 * b - 48 * c) * t + (8 * b + 24 * c)) / 6;
        return 0;
    }
}
