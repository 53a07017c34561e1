package com.ixleza.imaging.internals.resample;

/**
 * The sinc filter under a Hamming window.
 */
class HammingFilter extends ResampleFilter {
    @Override
    public double getFilterConstant() {
        return 1.0;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        // Windowed sinc, equal to 1 at t 0 and zero from 1.
        return t < 1 ? sinc(t) * (0.54 + 0.46 * Math.cos(Math.PI * t)) : 0;
    }
}
