package com.fenrevia.image.jpeg2000.data;

/**
 * One subband of the forward wavelet transform: its place, size, type (0 LL, 1 LH, 2 HL, 3 HH),
 * coefficients and quantization exponent and mantissa.
 */
public class Subband {

    public int x;
    public int y;
    public int width;
    public int height;
    public int type;
    public float[] floats;
    /**
     * eb and ub are the exponent and mantissa of the coefficients in floats.
     */
    public int eb;
    public int ub;
}
