/*
 * Holds a 64-bit float TIFF value, converting it to the other number types by Java casts and
 * writing its raw IEEE bits as eight bytes.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A 64-bit floating point TIFF value.
 */
public class DoubleF extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private double value;

    public DoubleF() {
    }

    public DoubleF(double value) {
        setValue(value);
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int intValue() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives 0.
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
        return 8;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        // Raw bits keep the exact bit pattern, including any NaN payload, written in the given
        // byte order from inPosition.
        putBits(outBytes.getBytes(), inPosition, Double.doubleToRawLongBits(value), 8, inByteOrder);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
