/*
 * Gives the quadratic bell weight, which is nonzero below distance 1.5, the support it reports.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The bell (quadratic B-spline) filter.
 */
class BellFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 1.5;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        if (t < 0.5)
            return 0.75 - t * t;
        if (t < 1.5) {
            // The shift makes the weight reach 0 at t = 1.5; at t = 0.5 both pieces give 0.5.
            t -= 1.5;
            return 0.5 * t * t;
        }
        return 0;
    }
}
