/*
 * Gives the Catmull-Rom cubic weight, which is nonzero below distance 2, its reported support.
 */
package com.ixleza.imaging.internals.resample;

/**
 * The Catmull-Rom cubic filter.
 */
class CatromFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 2.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        // At t = 0 the weight is 1, and at t = 1 both pieces give 0.
        if (t < 1)
            return 0.5 * (2 + t * t * (-5 + t * 3));
        if (t < 2)
            return 0.5 * (4 + t * (-8 + t * (5 - t)));
        return 0;
    }
}
