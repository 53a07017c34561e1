package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Scales the image to fit inside width x height, keeping its aspect ratio.
 */
class ResizeToFit implements ImageOperation {

    private final int width;
    private final int height;

    ResizeToFit(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // The smaller ratio keeps both sides inside: 400x200 into 100x100 gives 0.25. A ratio
        // above 1 is passed on and enlarges.
        return new Scale(Math.min(width / (double) image.getWidth(), height / (double) image.getHeight())).apply(image);
    }
}
