package com.fenrevia.image.utility;

/**
 * Reads little-endian values from a byte array.
 */
public class DataByteLittle extends DataByte {

    public DataByteLittle(final byte[] data) {
        // Fixes the byte order as little-endian; the first byte is least significant.
        super(data, false);
    }
}
