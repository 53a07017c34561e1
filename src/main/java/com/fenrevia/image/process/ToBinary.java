package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Converts the image to 1-bit black and white.
 */
class ToBinary implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        // Drawing into the 1-bit type maps each pixel to black or white.
        return ToARGB.convert(image, BufferedImage.TYPE_BYTE_BINARY);
    }
}
