package com.ixleza.imaging.codec.tiff;

/**
 * A signed 32-bit TIFF value.
 */
public class SInt extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private int value;

    public SInt() {
    }

    public SInt(int value) {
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
        return 4;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        putBits(outBytes.getBytes(), inPosition, value, 4, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
