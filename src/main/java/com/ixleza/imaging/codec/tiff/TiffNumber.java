package com.ixleza.imaging.codec.tiff;

/**
 * A value of one of the TIFF field types, which can write its bytes in a byte order.
 */
public abstract class TiffNumber extends Number {
    private static final long serialVersionUID = 1L;

    /** The number of bytes the value takes in a file. */
    public abstract int getSizeInBytes();

    /** Writes the value's bytes into the array at the position, in the byte order. */
    protected abstract void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition);

    public final void copyBytes(UByteArray outBytes, TiffByteOrder byteOrder, int position) {
        llCopyBytes(outBytes, byteOrder, position);
    }

    /** The value of count bytes (at most 8) at the position, read in the byte order. */
    protected static long readValue(TiffNumber type, byte[] bytes, int position, int count, TiffByteOrder order) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            // The result is built most significant byte first, so PC starts from the last byte: 01
            // 02 reads as 0x0201.
            int b = bytes[position + (order == TiffByteOrder.MAC ? i : count - 1 - i)] & 0xff;
            value = (value << 8) | b;
        }
        return value;
    }

    /** Writes the low size bytes of bits in the byte order. */
    static void putBits(byte[] bytes, int position, long bits, int size, TiffByteOrder order) {
        for (int i = 0; i < size; i++) {
            // MAC puts the highest byte first: 0x0102 in two bytes is 01 02 in MAC and 02 01 in
            // PC.
            int shift = 8 * (order == TiffByteOrder.MAC ? size - 1 - i : i);
            // Bits above the size bytes are dropped.
            bytes[position + i] = (byte) (bits >> shift);
        }
    }
}
