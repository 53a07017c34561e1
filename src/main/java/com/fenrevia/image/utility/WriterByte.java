/*
 * Writes into the caller's array at a cursor that each put advances by the bytes written;
 * getPosition reads the cursor and seek moves it.
 */
package com.fenrevia.image.utility;

/**
 * Writes into a byte array of fixed size made by the caller.
 */
abstract class WriterByte extends DataWriter {

    /**
     * The array never grows, so writing past its end throws an index exception.
     */
    private final byte[] data;
    private int position;

    WriterByte(final byte[] data, final boolean bigEndian) {
        super(bigEndian);
        this.data = data;
    }

    @Override
    public void putU8(final int value) {
        data[position++] = (byte) value;
    }

    /**
     * These overrides drop throws IOException, so callers holding this type need not catch it; the
     * byte order matches DataWriter.
     */
    @Override
    public void putU16(final int value) {
        if (bigEndian) {
            putU8(value >> 8);
            putU8(value);
        } else {
            putU8(value);
            putU8(value >> 8);
        }
    }

    @Override
    public void putU32(final int value) {
        if (bigEndian) {
            putU16(value >>> 16);
            putU16(value);
        } else {
            putU16(value);
            putU16(value >>> 16);
        }
    }

    @Override
    public void write(final byte[] bytes) {
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The position is not checked here; a bad position fails on the next write.
     */
    public void seek(final int position) {
        this.position = position;
    }

    @Override
    public void close() {
        // nothing to release
    }
}
