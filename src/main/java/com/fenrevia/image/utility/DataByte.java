/*
 * Reads values from an in-memory byte array through a position cursor. Multi-byte values are built
 * from successive getU8 calls in the byte order fixed by the subclass.
 */
package com.fenrevia.image.utility;

import java.io.EOFException;

/**
 * Reads from a byte array held in memory; reading past its end throws an
 * ArrayIndexOutOfBoundsException.
 */
abstract class DataByte extends DataReader {

    private final byte[] data;
    private int position;

    DataByte(final byte[] data, final boolean bigEndian) {
        super(bigEndian);
        this.data = data;
    }

    @Override
    public int getU8() {
        return data[position++] & 0xff;
    }

    /**
     * The length is checked before copying, so on failure the position stays where it was.
     */
    @Override
    public void read(final byte[] buffer) throws EOFException {
        if (position + buffer.length > data.length) {
            throw new EOFException("Read past the end of the data");
        }
        System.arraycopy(data, position, buffer, 0, buffer.length);
        position += buffer.length;
    }

    @Override
    public int getPosition() {
        return position;
    }

    /**
     * Neither moveTo nor skip checks bounds; any error shows up on the next read.
     */
    @Override
    public void moveTo(final int position) {
        this.position = position;
    }

    @Override
    public void skip(final int count) {
        position += count;
    }

    @Override
    public int getLength() {
        return data.length;
    }

    @Override
    public int getU16() {
        final int a = getU8();
        final int b = getU8();
        // Bytes 0x12 then 0x34 give 0x1234 in big-endian and 0x3412 in little-endian.
        return bigEndian ? (a << 8) | b : (b << 8) | a;
    }

    @Override
    public int getU32() {
        final int a = getU16();
        final int b = getU16();
        // Combines two 16-bit halves; when the top bit is set the int comes back negative.
        return bigEndian ? (a << 16) | b : (b << 16) | a;
    }

    @Override
    public void close() {
        // nothing to release
    }

}
