package com.fenrevia.image.jpeg2000.data;

import java.util.Arrays;

/**
 * Writes packet header bits, most significant first; after a 0xFF byte the next byte takes only
 * seven bits (a stuffed 0 on top), so no marker can appear.
 */
public class JpxBitWriter {

    /**
     * Grown by doubling; bp is the number of bytes written.
     */
    public byte[] data = new byte[64];
    public int bp;
    private int current;
    private int nBits;
    /**
     * 7 right after an emitted 0xFF, otherwise 8.
     */
    private int capacity = 8;

    public void putBit(final int bit) {
        current = current << 1 | (bit & 1);
        nBits++;
        if (nBits == capacity) {
            emit();
        }
    }

    public void putNBit(final int value, final int count) {
        for (int i = count - 1; i >= 0; i--) {
            // putBit keeps only the low bit, so value >> i sends bit i.
            putBit(value >> i);
        }
    }

    /**
     * Pads the last byte with zeros; a header ending in 0xFF gets a stuffed 0x00 after it.
     */
    public void end() {
        if (nBits > 0) {
            // Moves the pending bits to the top; e.g. 3 bits 101 become 10100000.
            current <<= capacity - nBits;
            nBits = capacity;
            emit();
        }
        // current and nBits are zero after any emit, so this writes 0x00.
        if (bp > 0 && (data[bp - 1] & 0xff) == 0xff) {
            nBits = 0;
            emit();
        }
    }

    private void emit() {
        if (bp == data.length) {
            data = Arrays.copyOf(data, bp * 2);
        }
        data[bp++] = (byte) current;
        capacity = current == 0xff ? 7 : 8;
        current = 0;
        nBits = 0;
    }
}
