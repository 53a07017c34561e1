/*
 * Holds a 32-bit float TIFF value, widening or casting it for the other number types and writing
 * its raw IEEE bits as four bytes.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A 32-bit floating point TIFF value.
 */
public class SingleF extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private float value;

    public SingleF() {
    }

    public SingleF(float value) {
        setValue(value);
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        // Truncates toward zero, so 2.9f gives 2; NaN gives 0.
        return (int) value;
    }

    @Override
    public long longValue() {
        return (long) value;
    }

    @Override
    public float floatValue() {
        return (float) value;
    }

    @Override
    public double doubleValue() {
        // Widening to double is exact, though a float such as 0.1f shows extra digits as a double.
        return value;
    }

    @Override
    public int getSizeInBytes() {
        return 4;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        // Raw bits keep the exact pattern, written in the given byte order at inPosition.
        putBits(outBytes.getBytes(), inPosition, Float.floatToRawIntBits(value), 4, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
