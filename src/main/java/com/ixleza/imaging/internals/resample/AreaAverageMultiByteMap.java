package com.ixleza.imaging.internals.resample;

/**
 * The covered source runs for pixels with 16-bit samples.
 */
public class AreaAverageMultiByteMap extends AreaAverageByteMap {
    public AreaAverageMultiByteMap(int srcWidth, int srcHeight, int destWidth, int destHeight, int bytesPerPixel) {
        // The runs are the same as for 8-bit samples. Only the resampler reads and writes the
        // samples differently.
        super(srcWidth, srcHeight, destWidth, destHeight, bytesPerPixel);
    }
}
