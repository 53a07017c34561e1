/*
 * Builds each result row from one yMap entry and one xMap entry per column. The two source rows
 * around the result row are blended horizontally, then vertically, for each sample. Subclasses
 * change only the sample width, the read and the write, through sampleBytes, sample and put.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Bilinear resampling of 8-bit samples: each result sample weighs the four source samples around it.
 */
public class BilinearByteResampler implements PixelResampler {
    protected final BilinearByteMap map;

    public BilinearByteResampler(BilinearByteMap map) {
        this.map = map;
    }

    protected int sampleBytes() {
        return 1;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        int sy0 = map.yMap.first[destY];
        int sy1 = map.yMap.second[destY];
        double fy = map.yMap.weight[destY];
        // Samples per pixel: 6 bytes per pixel with 2-byte samples gives 3, and 3 bytes with
        // 1-byte samples gives 3.
        int samples = bytesPerPixel / sampleBytes();
        for (int x = 0; x < destWidth; x++) {
            int sx0 = map.xMap.first[x];
            int sx1 = map.xMap.second[x];
            double fx = map.xMap.weight[x];
            for (int c = 0; c < samples; c++) {
                // Both source rows are first mixed by fx, then mixed by fy. With fx = 0.25 and row
                // values 100 and 200, top is 125.
                double top = sample(source, sx0, sy0, c) * (1 - fx) + sample(source, sx1, sy0, c) * fx;
                double bottom = sample(source, sx0, sy1, c) * (1 - fx) + sample(source, sx1, sy1, c) * fx;
                // The result is rounded to the nearest integer, and put stores it at the pixel's
                // byte offset, x times bytesPerPixel.
                put(destRow, x * bytesPerPixel, c, (int) Math.round(top * (1 - fy) + bottom * fy));
            }
        }
    }

    protected int sample(BinaryImageView source, int x, int y, int c) {
        return source.getSample8(x, y, c);
    }

    protected void put(byte[] row, int offset, int c, int value) {
        row[offset + c] = (byte) value;
    }
}
