package com.fenrevia.image.scale;

import java.awt.image.BufferedImage;

/**
 * Doubles an image's size with the Scale2x (EPX) rule: each pixel becomes four, and a corner takes
 * the colour of its two neighbours where they agree, so edges stay sharp instead of turning into
 * steps or blur.
 */
public class SuperResolution {

    public static BufferedImage scale2x(final BufferedImage image) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        final int[] src = image.getRGB(0, 0, w, h, null, 0, w);
        final int[] dst = new int[w * h * 4];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                final int p = src[y * w + x];
                // a, b, c and d are the pixels above, right, left and below. Past the image edge
                // the pixel itself is used.
                final int a = y > 0 ? src[(y - 1) * w + x] : p;
                final int b = x < w - 1 ? src[y * w + x + 1] : p;
                final int c = x > 0 ? src[y * w + x - 1] : p;
                final int d = y < h - 1 ? src[(y + 1) * w + x] : p;
                // Corners change only where up and down differ and left and right differ.
                // Otherwise all four copy p.
                final boolean edge = a != d && c != b;
                // This is the top-left of the 2x2 block. Output rows are 2 * w wide, so row 2y
                // starts at 2y * 2w.
                final int o = 2 * y * 2 * w + 2 * x;
                // The four lines fill top-left, top-right, bottom-left and bottom-right in turn.
                dst[o] = edge && c == a ? a : p;
                dst[o + 1] = edge && a == b ? b : p;
                dst[o + 2 * w] = edge && d == c ? c : p;
                dst[o + 2 * w + 1] = edge && b == d ? d : p;
            }
        }
        final BufferedImage result = new BufferedImage(w * 2, h * 2, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, w * 2, h * 2, dst, 0, w * 2);
        return result;
    }
}
