package com.fenrevia.image.process;

import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

/**
 * Changes the exposure by a number of stops: each stop doubles (or, negative, halves) the light.
 */
class Exposure implements ImageOperation {

    private final float exposure;

    Exposure(final float exposure) {
        this.exposure = exposure;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // The factor is 2 to the power of the stops: 1 gives 2, -1 gives 0.5, 0 leaves colours as
        // they are.
        return scaleColors(image, (float) Math.pow(2, exposure));
    }

    static BufferedImage scaleColors(final BufferedImage image, final float factor) {
        final BufferedImage src = ToARGB.convert(image, BufferedImage.TYPE_INT_ARGB);
        // There is one factor per ARGB band, with alpha times 1. RescaleOp clamps results to
        // 0..255.
        return new RescaleOp(new float[]{factor, factor, factor, 1f}, new float[4], null).filter(src, null);
    }
}
