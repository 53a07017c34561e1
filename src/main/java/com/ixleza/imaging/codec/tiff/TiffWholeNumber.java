/*
 * Holds a whole-number TIFF value as a long along with its size in bytes, and answers every Number
 * conversion and byte copy from those two. Subclasses fix the size and mask the value in their
 * setters.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A whole-number TIFF value of a fixed size in bytes; each subclass keeps the value in its type's range.
 */
public abstract class TiffWholeNumber extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private final int size;
    protected long value;

    protected TiffWholeNumber(int size) {
        this.size = size;
    }

    @Override
    public int intValue() {
        // Narrows to int, so a UInt above 2147483647 wraps: 4294967295 gives -1.
        return (int) value;
    }

    @Override
    public long longValue() {
        return value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        return value;
    }

    @Override
    public int getSizeInBytes() {
        return size;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        // Writes exactly size low bytes of the masked value.
        putBits(outBytes.getBytes(), inPosition, value, size, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
