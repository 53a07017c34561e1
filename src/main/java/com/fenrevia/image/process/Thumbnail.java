package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Scales the image down to fit inside width x height, keeping its aspect ratio.
 */
class Thumbnail implements ImageOperation {

    private final int width;
    private final int height;

    Thumbnail(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // The factor is capped at 1, so an image already inside the box keeps its size instead of
        // growing.
        final double factor = Math.min(1, Math.min(width / (double) image.getWidth(), height / (double) image.getHeight()));
        return new QualityScale(factor).apply(image);
    }
}
