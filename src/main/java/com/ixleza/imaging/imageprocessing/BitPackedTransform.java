/*
 * Shifts a 1-bit row left so the pixel at start lands on the target's first bit, then clears the
 * bits past width.
 */
package com.ixleza.imaging.imageprocessing;

/**
 * Keeps width 1-bit pixels of a row from a pixel that does not start a byte.
 */
class BitPackedTransform extends ScanlineTransform {
    private final int start;
    private final int width;

    BitPackedTransform(CropCommand command, int start, int width) {
        super(command);
        this.start = start;
        this.width = width;
    }

    @Override
    void transform(byte[] source, byte[] target) {
        int shift = start & 7;
        int first = start >> 3;
        int bytes = (width + 7) / 8;
        for (int i = 0; i < bytes; i++) {
            int hi = source[first + i] & 0xff;
            int lo = first + i + 1 < source.length ? source[first + i + 1] & 0xff : 0;
            // With start 3, each target byte joins the low five bits of one source byte with the
            // top three bits of the next.
            target[i] = (byte) ((hi << shift) | (lo >> (8 - shift)));
        }
        // With width 10, 0xff00 >> 2 cast to a byte keeps only the top two bits of the last byte.
        if ((width & 7) != 0)
            target[bytes - 1] &= (byte) (0xff00 >> (width & 7));
    }
}
