package com.ixleza.imaging.internals.resample;

/**
 * The bilinear source positions and weights of each result column and row.
 */
public class BilinearByteMap {
    final LinearMap xMap;
    final LinearMap yMap;
    final int bytesPerPixel;

    public BilinearByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel) {
        // Columns and rows are mapped separately. Each map gives two neighbours and the weight of
        // the second.
        xMap = new LinearMap(srcWidth, destWidth);
        yMap = new LinearMap(srcHeight, destHeight);
        this.bytesPerPixel = bytesPerPixel;
    }
}
