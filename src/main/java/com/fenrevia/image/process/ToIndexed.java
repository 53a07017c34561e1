package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Converts the image to an 8-bit palette image.
 */
class ToIndexed implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // This uses the type's built-in 256-colour palette, not one made from the image's colours.
        return ToARGB.convert(image, BufferedImage.TYPE_BYTE_INDEXED);
    }
}
