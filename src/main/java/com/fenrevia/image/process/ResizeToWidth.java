package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Scales the image to the given width, keeping its aspect ratio.
 */
class ResizeToWidth implements ImageOperation {

    private final int width;

    ResizeToWidth(final int width) {
        this.width = width;
    }

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // An 800-wide image sized to 200 gives 0.25. Double division avoids integer truncation to
        // 0.
        return new Scale(width / (double) image.getWidth()).apply(image);
    }
}
