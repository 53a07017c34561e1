package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Converts the image to TYPE_INT_RGB (alpha is dropped).
 */
class ToRGB implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // Transparent pixels become black, since they are drawn over a zeroed image.
        return ToARGB.convert(image, BufferedImage.TYPE_INT_RGB);
    }
}
