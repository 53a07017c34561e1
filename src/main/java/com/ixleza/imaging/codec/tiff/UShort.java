package com.ixleza.imaging.codec.tiff;

/**
 * An unsigned 16-bit TIFF value.
 */
public class UShort extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private int value;

    public UShort() {
    }

    public UShort(int value) {
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value & 0xffff;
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
        return 2;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        putBits(outBytes.getBytes(), inPosition, value, 2, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
