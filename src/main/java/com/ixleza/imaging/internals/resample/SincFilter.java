package com.ixleza.imaging.internals.resample;

/**
 * The sinc filter, cut off after four lobes.
 */
class SincFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 4.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        // Unwindowed, so weights go negative between lobes. Zero from 4.
        return t < 4 ? sinc(t) : 0;
    }
}
