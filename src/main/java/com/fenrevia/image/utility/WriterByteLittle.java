package com.fenrevia.image.utility;

/**
 * Writes little-endian values into a byte array.
 */
public class WriterByteLittle extends WriterByte {

    public WriterByteLittle(final byte[] data) {
        // Fixes the byte order as little-endian; the least significant byte goes first.
        super(data, false);
    }
}
