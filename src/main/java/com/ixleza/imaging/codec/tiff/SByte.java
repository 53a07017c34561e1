package com.ixleza.imaging.codec.tiff;

/**
 * A signed 8-bit TIFF value.
 */
public class SByte extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private int value;

    public SByte() {
    }

    public SByte(int value) {
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public int intValue() {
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
        return value;
    }

    @Override
    public int getSizeInBytes() {
        return 1;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        putBits(outBytes.getBytes(), inPosition, value, 1, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
