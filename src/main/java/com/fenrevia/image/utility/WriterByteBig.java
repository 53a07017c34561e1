package com.fenrevia.image.utility;

/**
 * Writes big-endian values into a byte array.
 */
public class WriterByteBig extends WriterByte {

    public WriterByteBig(final byte[] data) {
        // Fixes the byte order as big-endian; the most significant byte goes first.
        super(data, true);
    }
}
