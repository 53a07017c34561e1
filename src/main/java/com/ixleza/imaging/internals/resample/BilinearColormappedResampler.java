/*
 * Turns each pixel index into its palette colour and blends the four colours around the result
 * pixel, channel by channel, with the bilinear weights. The blend is then written back as the
 * index of the closest palette colour, one byte per result pixel. Blending the indexes themselves
 * would mix unrelated palette entries, which is why the colours are used.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.Color;
import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Bilinear resampling of an 8-bit indexed image: the colours of the four source pixels are
 * weighed, and the result gets the index of the nearest palette colour.
 */
public class BilinearColormappedResampler implements PixelResampler {
    private final BilinearMapColormapped map;

    public BilinearColormappedResampler(BilinearMapColormapped map) {
        this.map = map;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        int sy0 = map.yMap.first[destY];
        int sy1 = map.yMap.second[destY];
        double fy = map.yMap.weight[destY];
        for (int x = 0; x < destWidth; x++) {
            int sx0 = map.xMap.first[x];
            int sx1 = map.xMap.second[x];
            double fx = map.xMap.weight[x];
            // The four corners are looked up as palette colours at source rows sy0 and sy1 and
            // columns sx0 and sx1.
            Color c00 = colorAt(source, sx0, sy0), c10 = colorAt(source, sx1, sy0);
            Color c01 = colorAt(source, sx0, sy1), c11 = colorAt(source, sx1, sy1);
            int r = mix(c00.getR(), c10.getR(), c01.getR(), c11.getR(), fx, fy);
            int g = mix(c00.getG(), c10.getG(), c01.getG(), c11.getG(), fx, fy);
            int b = mix(c00.getB(), c10.getB(), c01.getB(), c11.getB(), fx, fy);
            // The blend seldom lands exactly on a palette colour, so it is snapped to the nearest
            // palette entry.
            destRow[x] = (byte) map.palette.getClosestPaletteIndex(new Color(r, g, b));
        }
    }

    private Color colorAt(BinaryImageView source, int x, int y) {
        return map.palette.getEntry(source.getSample8(x, y, 0));
    }

    /**
     * Example: with v00 = 0, v10 = 100, v01 = 0, v11 = 100, fx = 0.25 and fy = 0.5, top is 25 and
     * bottom is 25, so the result is 25.
     */
    private static int mix(int v00, int v10, int v01, int v11, double fx, double fy) {
        double top = v00 * (1 - fx) + v10 * fx;
        double bottom = v01 * (1 - fx) + v11 * fx;
        return (int) Math.round(top * (1 - fy) + bottom * fy);
    }
}
