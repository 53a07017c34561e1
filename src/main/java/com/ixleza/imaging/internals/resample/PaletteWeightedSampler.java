/*
 * Uses the area-average map for the source ranges each result pixel covers. For each result pixel,
 * it sums the palette colours of all source pixels in those ranges and writes their rounded mean,
 * three bytes per pixel.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Shrinks an 8-bit indexed image: each result pixel is the mean palette colour (blue, green, red)
 * of the source pixels its area covers.
 */
public class PaletteWeightedSampler {
    private final AreaAverageByteMap map;
    private final Palette palette;

    public PaletteWeightedSampler(int srcWidth, int srcHeight, int destWidth, int destHeight, Palette palette) {
        // One byte per pixel, because the source holds one index per pixel.
        this.map = new AreaAverageByteMap(srcWidth, srcHeight, destWidth, destHeight, 1);
        this.palette = palette;
    }

    void sampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow) {
        for (int x = 0; x < destWidth; x++) {
            long r = 0, g = 0, b = 0;
            int n = 0;
            // The ranges are half-open: source rows yStart up to, but not including, yEnd.
            for (int sy = map.yStart[destY]; sy < map.yEnd[destY]; sy++) {
                for (int sx = map.xStart[x]; sx < map.xEnd[x]; sx++) {
                    Color c = palette.getEntry(source.getSample8(sx, sy, 0));
                    r += c.getR();
                    g += c.getG();
                    b += c.getB();
                    n++;
                }
            }
            // Adding n / 2 rounds the mean: a sum of 10 over 4 pixels gives (10 + 2) / 4 = 3. An
            // empty range makes n zero, and the division throws an ArithmeticException.
            destRow[3 * x] = (byte) ((b + n / 2) / n);
            destRow[3 * x + 1] = (byte) ((g + n / 2) / n);
            destRow[3 * x + 2] = (byte) ((r + n / 2) / n);
        }
    }
}
