/*
 * Fills one result row per call. For each pixel and sample it sums the source samples in the map's
 * column and row runs and stores the rounded mean. sampleBytes, sample and put are protected, so a
 * subclass can read and write wider samples.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Area-average resampling of 8-bit samples: each result sample is the mean of the source samples
 * its area covers.
 */
public class AreaAverageByteResampler implements PixelResampler {
    protected final AreaAverageByteMap map;

    public AreaAverageByteResampler(AreaAverageByteMap map) {
        this.map = map;
    }

    protected int sampleBytes() {
        return 1;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        int samples = bytesPerPixel / sampleBytes();
        for (int x = 0; x < destWidth; x++) {
            for (int c = 0; c < samples; c++) {
                long sum = 0;
                int count = 0;
                for (int sy = map.yStart[destY]; sy < map.yEnd[destY]; sy++) {
                    for (int sx = map.xStart[x]; sx < map.xEnd[x]; sx++) {
                        sum += sample(source, sx, sy, c);
                        count++;
                    }
                }
                // count is never zero, since each run holds a pixel. (sum + count / 2) / count
                // rounds the mean, so 255, 255 and 0 give 511 / 3 = 170.
                put(destRow, x * bytesPerPixel, c, (int) ((sum + count / 2) / count));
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
