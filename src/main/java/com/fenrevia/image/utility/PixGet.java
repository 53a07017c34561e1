package com.fenrevia.image.utility;

/**
 * Reads the pixels of an image one by one.
 */
public interface PixGet {

    /**
     * @param x column
     * @param y row
     * @return the pixel as packed ARGB
     */
    int getRGB(int x, int y);
}
