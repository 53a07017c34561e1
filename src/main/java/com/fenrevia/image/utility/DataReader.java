package com.fenrevia.image.utility;

import java.io.IOException;

/**
 * Reads unsigned values from image data held in memory or in a file. The subclasses fix the byte
 * order (Big or Little) and the source (Byte array or File).
 */
public abstract class DataReader {

    /**
     * True for the Big subclasses and false for the Little ones. It is fixed at construction.
     */
    final boolean bigEndian;

    DataReader(final boolean bigEndian) {
        this.bigEndian = bigEndian;
    }

    /**
     * @return the next byte as a value from 0 to 255
     * @throws IOException if the source cannot be read
     */
    public abstract int getU8() throws IOException;

    /**
     * Fills the whole buffer from the current position.
     *
     * @param buffer array to fill
     * @throws IOException if the source holds fewer bytes than the buffer
     */
    public abstract void read(byte[] buffer) throws IOException;

    public abstract int getPosition() throws IOException;

    public abstract void moveTo(int position) throws IOException;

    public abstract int getLength() throws IOException;

    public abstract void close() throws IOException;

    /**
     * Goes through moveTo, so whether a skip past the end fails depends on the subclass, and only
     * shows at the next read.
     */
    public void skip(final int count) throws IOException {
        moveTo(getPosition() + count);
    }

    /**
     * @return the next two bytes as an unsigned value in this reader's byte order
     * @throws IOException if the source cannot be read
     */
    public int getU16() throws IOException {
        final int a = getU8();
        final int b = getU8();
        // Bytes 0x12 0x34 give 0x1234 when big-endian and 0x3412 when little-endian.
        return bigEndian ? (a << 8) | b : (b << 8) | a;
    }

    /**
     * @return the next four bytes in this reader's byte order (values above 2^31 come back negative)
     * @throws IOException if the source cannot be read
     */
    public int getU32() throws IOException {
        final int a = getU16();
        final int b = getU16();
        // Little-endian: the first two bytes form the low half, so 01 00 00 00 gives 1.
        return bigEndian ? (a << 16) | b : (b << 16) | a;
    }
}
