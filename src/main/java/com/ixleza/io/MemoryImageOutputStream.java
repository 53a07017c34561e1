/*
 * Keeps written bytes in an array that grows on demand, with size marking the furthest position
 * ever written. Reads serve only bytes below size, so after seek(0) the output can be read back
 * through the stream.
 */
package com.ixleza.io;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.stream.ImageOutputStreamImpl;

/**
 * An ImageOutputStream that writes into a growing byte array held in memory; what was written
 * can be read back after a seek, and taken out with toByteArray().
 */
public class MemoryImageOutputStream extends ImageOutputStreamImpl {
    private byte[] buffer = new byte[256];
    private int size;

    public MemoryImageOutputStream() {
    }

    /**
     * Grows to the larger of the need and twice the current length, so a full 256-byte buffer
     * needing 257 bytes becomes 512. A need near the int limit throws OutOfMemoryError before any
     * cast to int.
     */
    private void ensureCapacity(long needed) {
        if (needed > Integer.MAX_VALUE - 8)
            throw new OutOfMemoryError();
        if (needed > buffer.length)
            buffer = Arrays.copyOf(buffer, (int) Math.max(needed, buffer.length * 2L));
    }

    @Override
    public void write(int b) throws IOException {
        checkClosed();
        // flushBits writes out any partial byte left by writeBits before whole bytes follow it.
        flushBits();
        ensureCapacity(streamPos + 1);
        buffer[(int) streamPos++] = (byte) b;
        // size only grows. Writing after a seek back overwrites bytes without shortening the
        // stream, and a seek past size followed by a write leaves zero bytes in the gap.
        if (streamPos > size)
            size = (int) streamPos;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkClosed();
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        flushBits();
        ensureCapacity(streamPos + len);
        System.arraycopy(b, off, buffer, (int) streamPos, len);
        streamPos += len;
        if (streamPos > size)
            size = (int) streamPos;
    }

    @Override
    public int read() throws IOException {
        checkClosed();
        bitOffset = 0;
        if (streamPos >= size)
            return -1;
        return buffer[(int) streamPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkClosed();
        if (off < 0 || len < 0 || off + len > b.length)
            throw new IndexOutOfBoundsException();
        bitOffset = 0;
        if (len == 0)
            return 0;
        if (streamPos >= size)
            return -1;
        int n = (int) Math.min(len, size - streamPos);
        System.arraycopy(buffer, (int) streamPos, b, off, n);
        streamPos += n;
        return n;
    }

    @Override
    public long length() {
        return size;
    }

    /** A copy of every byte written. */
    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, size);
    }
}
