package com.ixleza.imaging.imageprocessing;

/**
 * Keeps width 4-bit pixels of a row from an odd pixel, moving each one half a byte left.
 */
class PackedNibbleTransform extends ScanlineTransform {
    private final int start;
    private final int width;

    PackedNibbleTransform(CropCommand command, int start, int width) {
        super(command);
        this.start = start;
        this.width = width;
    }

    @Override
    void transform(byte[] source, byte[] target) {
        for (int x = 0; x < width; x++) {
            int sx = start + x;
            // Even pixels are the high nibble and odd ones the low: pixel 3 is the low nibble of
            // byte 1.
            int v = (sx & 1) == 0 ? (source[sx >> 1] >> 4) & 0x0f : source[sx >> 1] & 0x0f;
            if ((x & 1) == 0)
                target[x >> 1] = (byte) (v << 4);
            else
                target[x >> 1] |= (byte) v;
        }
    }
}
