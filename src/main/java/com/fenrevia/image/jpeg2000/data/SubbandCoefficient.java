package com.fenrevia.image.jpeg2000.data;

/**
 * Coefficients of a subband while the inverse wavelet transform rebuilds the image from them.
 */
public class SubbandCoefficient {

    public int width;
    public int height;
    /**
     * Holds the coefficients of the width by height grid.
     */
    public float[] floatItems;
}
