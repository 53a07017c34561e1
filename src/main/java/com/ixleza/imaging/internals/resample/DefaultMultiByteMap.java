package com.ixleza.imaging.internals.resample;

/**
 * The map of the default resample for 16-bit samples: bilinear positions.
 */
public class DefaultMultiByteMap extends BilinearMultiByteMap {
    public DefaultMultiByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel, int channels) {
        // The same positions as the 16-bit bilinear map, so the default is bilinear.
        super(srcWidth, srcHeight, destWidth, destHeight, bytesPerPixel);
    }
}
