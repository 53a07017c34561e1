/*
 * Fills a 16-bit gray image through the short array behind its raster, one element per pixel in
 * row order.
 */
package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;

/**
 * Builds a 16-bit gray image; setData takes two little-endian bytes per pixel.
 */
public class ToolGray16 extends Tooler {

    private final short[] pixels;

    public ToolGray16(final int width, final int height) {
        super(new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY));
        pixels = ((DataBufferUShort) image.getRaster().getDataBuffer()).getData();
    }

    @Override
    public void set(final int x, final int y, final int value) {
        // Only the low 16 bits of value are kept.
        pixels[y * image.getWidth() + x] = (short) value;
    }

    @Override
    public void setData(final byte[] data) {
        final int n = Math.min(data.length / 2, pixels.length);
        for (int i = 0; i < n; i++) {
            // The low byte comes first, so bytes 34 12 give 0x1234; an odd last byte is ignored.
            pixels[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] & 0xff) << 8);
        }
    }
}
