package com.ixleza.imaging.codec.tiff;

/**
 * An unsigned 8-bit TIFF value.
 */
public class UByte extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private int value;

    public UByte() {
    }

    public UByte(int value) {
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value & 0xff;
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
