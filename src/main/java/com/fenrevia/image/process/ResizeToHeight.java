package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Scales the image to the given height, keeping its aspect ratio.
 */
class ResizeToHeight implements ImageOperation {

    private final int height;

    ResizeToHeight(final int height) {
        this.height = height;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // A 600-high image sized to 300 gives 0.5, and the width uses the same factor.
        return new Scale(height / (double) image.getHeight()).apply(image);
    }
}
