package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Builds an RGB image; set takes a packed RGB int and setData 3 bytes per pixel in RGB order.
 */
public class ToolRGB extends Tooler {

    private final int[] pixels;

    public ToolRGB(final int width, final int height) {
        super(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    @Override
    public void set(final int x, final int y, final int value) {
        // The top byte of value is ignored by TYPE_INT_RGB.
        pixels[y * image.getWidth() + x] = value;
    }

    @Override
    public void setData(final byte[] data) {
        // Extra bytes and a trailing partial pixel are ignored. With short data, the remaining
        // pixels stay black.
        final int n = Math.min(data.length / 3, pixels.length);
        for (int i = 0, p = 0; i < n; i++) {
            int value = 0;
            for (int c = 0; c < 3; c++) {
                // Bytes R, G, B become 0x00RRGGBB.
                value = value << 8 | (data[p++] & 0xff);
            }
            pixels[i] = value;
        }
    }
}
