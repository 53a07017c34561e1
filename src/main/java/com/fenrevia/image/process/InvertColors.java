/*
 * Inverts red, green and blue of every pixel while keeping alpha, writing the result into a new
 * ARGB image.
 */
package com.fenrevia.image.process;

import java.awt.image.BufferedImage;

/**
 * Inverts the red, green and blue of each pixel; alpha stays.
 */
class InvertColors implements ImageOperation {

    @Override
    public BufferedImage apply(final BufferedImage image) {
        final BufferedImage result = ToARGB.convert(image, BufferedImage.TYPE_INT_ARGB);
        final int w = result.getWidth();
        final int h = result.getHeight();
        final int[] pixels = result.getRGB(0, 0, w, h, null, 0, w);
        for (int i = 0; i < pixels.length; i++) {
            // XOR with 0x00ffffff complements the three colour bytes and leaves alpha, so
            // 0x80102030 becomes 0x80efdfcf.
            pixels[i] ^= 0x00ffffff;
        }
        final BufferedImage inverted = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        inverted.setRGB(0, 0, w, h, pixels, 0, w);
        return inverted;
    }
}
