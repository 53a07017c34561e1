package com.ixleza.imaging.internals.resample;

/**
 * The bilinear source positions and weights for pixels with 16-bit samples.
 */
public class BilinearMultiByteMap extends BilinearByteMap {
    public BilinearMultiByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel) {
        // The positions match the 8-bit map. bytesPerPixel counts both bytes of each sample.
        super(srcWidth, srcHeight, destWidth, destHeight, bytesPerPixel);
    }
}
