/*
 * Fills a TYPE_INT_ARGB image by writing straight into the int array behind its raster, one packed
 * pixel per element in row order.
 */
package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Builds an ARGB image; set takes a packed ARGB int and setData 4 bytes per pixel in ARGB order.
 */
public class ToolARGB extends Tooler {

    private final int[] pixels;

    public ToolARGB(final int width, final int height) {
        super(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    @Override
    public void set(final int x, final int y, final int value) {
        pixels[y * image.getWidth() + x] = value;
    }

    @Override
    public void setData(final byte[] data) {
        // Only whole 4-byte groups are read, up to the pixel count: bytes FF 10 20 30 become
        // 0xFF102030, and a trailing partial group is ignored.
        final int n = Math.min(data.length / 4, pixels.length);
        for (int i = 0, p = 0; i < n; i++) {
            int value = 0;
            for (int c = 0; c < 4; c++) {
                value = value << 8 | (data[p++] & 0xff);
            }
            pixels[i] = value;
        }
    }
}
