package com.fenrevia.image.jpeg2000.data;

/**
 * Image and tile size segment (SIZ): sizes, component count and each component's precision
 * (bits - 1) and sub-sampling.
 */
public class SIZ {

    public int Xsiz;
    public int Ysiz;
    /**
     * Tile width and height; Info.generateTileMap splits the image by them.
     */
    public int XTsiz;
    public int YTsiz;
    public int Csiz;
    public int[][] precisionInfo;
}
