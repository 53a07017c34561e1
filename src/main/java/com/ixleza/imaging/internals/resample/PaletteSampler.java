package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Samples an 8-bit indexed image at the nearest source pixel of each result pixel and gives its
 * palette colour as blue, green, red.
 */
public class PaletteSampler {
    private final NearestNeighborMap map;
    private final Palette palette;

    public PaletteSampler(int srcWidth, int srcHeight, int destWidth, int destHeight, Palette palette) {
        // The map is built once for the fixed sizes given here.
        this.map = new NearestNeighborMap(srcWidth, srcHeight, destWidth, destHeight);
        this.palette = palette;
    }

    void sampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow) {
        for (int x = 0; x < destWidth; x++) {
            // The palette index is read from channel 0 of the nearest source pixel.
            Color c = palette.getEntry(source.getSample8(map.xMap[x], map.yMap[destY], 0));
            // Output is three bytes per pixel, in blue, green, red order, so destRow needs 3 *
            // destWidth bytes.
            destRow[3 * x] = (byte) c.getB();
            destRow[3 * x + 1] = (byte) c.getG();
            destRow[3 * x + 2] = (byte) c.getR();
        }
    }
}
