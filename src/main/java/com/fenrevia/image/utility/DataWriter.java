/*
 * Splits 16- and 32-bit unsigned values into single bytes in the byte order fixed at construction,
 * so subclasses only supply the byte sink: putU8, write and close.
 */
package com.fenrevia.image.utility;

import java.io.IOException;

/**
 * Writes unsigned values into image data, in the byte order of the subclass.
 */
public abstract class DataWriter {

    final boolean bigEndian;

    DataWriter(final boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    public abstract void putU8(int value) throws IOException;

    public abstract void write(byte[] data) throws IOException;

    public abstract void close() throws IOException;

    /**
     * putU8 must keep only the low 8 bits, because value >> 8 is passed to it unmasked.
     */
    public void putU16(final int value) throws IOException {
        if (bigEndian) {
            putU8(value >> 8);
            putU8(value);
        } else {
            putU8(value);
            putU8(value >> 8);
        }
    }

    /**
     * For example, 0x11223344 goes out as 11 22 33 44 big-endian and as 44 33 22 11 little-endian.
     */
    public void putU32(final int value) throws IOException {
        if (bigEndian) {
            putU16(value >>> 16);
            putU16(value);
        } else {
            putU16(value);
            putU16(value >>> 16);
        }
    }
}
