package com.fenrevia.image.utility;

import java.util.Arrays;

/**
 * A growing byte buffer: data holds the bytes written so far and bp their count.
 */
public class ByteWriter {

    public byte[] data = new byte[1024];
    public int bp;

    public void write(final byte[] bytes) {
        if (bp + bytes.length > data.length) {
            // Grows to at least double the size, or exactly enough for a large write. Only
            // data[0..bp) holds written bytes.
            data = Arrays.copyOf(data, Math.max(data.length * 2, bp + bytes.length));
        }
        System.arraycopy(bytes, 0, data, bp, bytes.length);
        bp += bytes.length;
    }
}
