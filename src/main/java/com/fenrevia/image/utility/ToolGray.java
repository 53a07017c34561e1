/*
 * Fills an 8-bit gray image through the byte array behind its raster, one element per pixel in row
 * order.
 */
package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Builds an 8-bit gray image; setData takes one byte per pixel.
 */
public class ToolGray extends Tooler {

    private final byte[] pixels;

    public ToolGray(final int width, final int height) {
        super(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY));
        pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
    }

    @Override
    public void set(final int x, final int y, final int value) {
        // Only the low 8 bits of value are kept.
        pixels[y * image.getWidth() + x] = (byte) value;
    }

    @Override
    public void setData(final byte[] data) {
        // When data is short, the remaining pixels keep their values; extra bytes are ignored.
        System.arraycopy(data, 0, pixels, 0, Math.min(data.length, pixels.length));
    }
}
