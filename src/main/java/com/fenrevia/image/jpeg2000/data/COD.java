package com.fenrevia.image.jpeg2000.data;

/**
 * Coding style default segment (COD): layers, colour transform, decomposition levels, code-block
 * size exponents and wavelet (1 = reversible 5/3, 0 = irreversible 9/7).
 */
public class COD {

    public int nLayers;
    public int multiCompTransform;
    public int nDecompLevel;
    /**
     * Code-blocks are 2^xcb wide and 2^ycb high, capped by the precinct in Info.updateCodeBlocks.
     */
    public int xcb;
    public int ycb;
    public int transformation;
}
