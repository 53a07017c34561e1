package com.ixleza.imaging.internals.resample;

/**
 * The map of the default resample: bilinear positions.
 */
public class DefaultByteMap extends BilinearByteMap {
    public DefaultByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel, int channels) {
        // The same positions as the bilinear map, so the default resample is bilinear.
        super(srcWidth, srcHeight, destWidth, destHeight, bytesPerPixel);
    }
}
