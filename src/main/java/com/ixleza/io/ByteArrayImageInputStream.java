/*
 * Exposes a window of a caller's byte array as an ImageInputStream. streamPos counts from the
 * window's start, and ImageInputStreamImpl builds its other reads and seeks on these read methods.
 */
package com.ixleza.io;

import java.io.IOException;

import javax.imageio.stream.ImageInputStreamImpl;

/**
 * An ImageInputStream that reads from a byte array held in memory.
 */
public class ByteArrayImageInputStream extends ImageInputStreamImpl {
    private final byte[] data;
    private final int offset;
    private final int count;

    public ByteArrayImageInputStream(byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArrayImageInputStream(byte[] data, int offset, int length) {
        if (data == null)
            throw new IllegalArgumentException("data");
        if (offset < 0 || length < 0 || offset + length > data.length)
            throw new IndexOutOfBoundsException();
        // The array is kept, not copied, so later changes to it show through the stream.
        this.data = data;
        this.offset = offset;
        this.count = length;
    }

    @Override
    public int read() throws IOException {
        checkClosed();
        bitOffset = 0;
        if (streamPos >= count)
            return -1;
        // With offset 4 and length 3, positions 0 to 2 read data[4] to data[6], and position 3
        // returns -1.
        return data[offset + (int) streamPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkClosed();
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        bitOffset = 0;
        if (len == 0)
            return 0;
        if (streamPos >= count)
            return -1;
        // Reads stop at the window's end: with count 3, position 1 and len 5, n is 2.
        int n = (int) Math.min(len, count - streamPos);
        System.arraycopy(data, offset + (int) streamPos, b, off, n);
        streamPos += n;
        return n;
    }

    @Override
    public long length() {
        return count;
    }
}
