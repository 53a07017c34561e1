package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;

/**
 * Builds an image pixel by pixel (set) or from its raw samples (setData).
 */
public abstract class Tooler {

    /**
     * The image the subclass writes into through its data array. getBufferedImage returns this
     * same object.
     */
    final BufferedImage image;

    Tooler(final BufferedImage image) {
        this.image = image;
    }

    /**
     * @param x     column
     * @param y     row
     * @param value the pixel in the image's own packing (ARGB, RGB or a gray level)
     */
    public abstract void set(int x, int y, int value);

    /**
     * Copies raw samples, row after row, into the image.
     *
     * @param data samples in the layout of the subclass
     */
    public abstract void setData(byte[] data);

    public BufferedImage getBufferedImage() {
        return image;
    }
}
