/*
 * Overrides the sample width, sample read and sample write of the area-average byte resampler, so
 * that its averaging runs over two-byte samples instead of single bytes.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Area-average resampling of 16-bit (little-endian) samples.
 */
public class AreaAverageMultiByteResampler extends AreaAverageByteResampler {
    public AreaAverageMultiByteResampler(AreaAverageMultiByteMap map) {
        super(map);
    }

    @Override
    protected int sampleBytes() {
        return 2;
    }

    @Override
    protected int sample(BinaryImageView source, int x, int y, int c) {
        return source.getSample16(x, y, c);
    }

    @Override
    protected void put(byte[] row, int offset, int c, int value) {
        // The low byte is written first, then the high byte: 0x1234 at channel 1 lands as 0x34 at
        // offset + 2 and 0x12 at offset + 3.
        row[offset + 2 * c] = (byte) value;
        row[offset + 2 * c + 1] = (byte) (value >> 8);
    }
}
