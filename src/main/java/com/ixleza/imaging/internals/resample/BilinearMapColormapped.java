package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Palette;

/**
 * Bilinear positions for an indexed image, with the palette the indexes stand for.
 */
public class BilinearMapColormapped extends BilinearByteMap {
    final Palette palette;

    public BilinearMapColormapped(int srcWidth, int srcHeight, int destWidth, int destHeight, Palette palette) {
        // One byte per pixel, holding the palette index.
        super(srcWidth, srcHeight, destWidth, destHeight, 1);
        this.palette = palette;
    }
}
