package com.fenrevia.image.utility;

/**
 * Reads big-endian values from a byte array.
 */
public class DataByteBig extends DataByte {

    public DataByteBig(final byte[] data) {
        // Fixes the byte order as big-endian; the first byte is most significant.
        super(data, true);
    }
}
