/*
 * Pixel x of a 1-bit row is bit 7 - (x & 7) of byte x >> 3; for example, x = 10 is byte 1 with
 * mask 0x20.
 */
package com.ixleza.imaging.internals;

/**
 * Bits of 1-bit rows, most significant bit first.
 */
public final class BitRows {
    private BitRows() {
    }

    public static void setBitInRow(byte[] row, int x, boolean value) {
        if (value)
            row[x >> 3] |= (byte) (0x80 >> (x & 7));
        else
            row[x >> 3] &= (byte) ~(0x80 >> (x & 7));
    }

    public static int getBitInRow(byte[] row, int x) {
        // The & 1 drops the sign bits that a negative byte brings in.
        return row[x >> 3] >> (7 - (x & 7)) & 1;
    }

    public static boolean getBitBoolInRow(byte[] row, int x) {
        return getBitInRow(row, x) != 0;
    }
}
