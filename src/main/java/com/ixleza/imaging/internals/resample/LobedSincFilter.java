package com.ixleza.imaging.internals.resample;

/**
 * A sinc filter cut off after a number of lobes, under a cosine window or under a wider sinc.
 */
class LobedSincFilter extends ResampleFilter {
    private final double lobes;
    private final boolean cosineWindow;

    LobedSincFilter(double lobes, boolean cosineWindow) {
        this.lobes = lobes;
        this.cosineWindow = cosineWindow;
    }

    @Override
    public double getFilterConstant() {
        // The support equals the number of lobes.
        return lobes;
    }

    @Override
    public double filter(double t) {
        t = Math.abs(t);
        if (t >= lobes)
            return 0;
        // The cosine window falls from 1 at t 0 to 0 at t = lobes. Otherwise the window is sinc(t
        // / lobes).
        double window = cosineWindow ? 0.5 + 0.5 * Math.cos(Math.PI * t / lobes) : sinc(t / lobes);
        return sinc(t) * window;
    }
}
