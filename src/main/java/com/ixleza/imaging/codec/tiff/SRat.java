/*
 * Holds a signed TIFF rational as a 32-bit numerator and denominator, converting it through the
 * quotient and writing the two halves as eight bytes.
 */
package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.metadata.Rational;

/**
 * A signed rational TIFF value: numerator and denominator of 32 bits each.
 */
public class SRat extends TiffNumber {
    private static final long serialVersionUID = 1L;
    private int numerator;
    /**
     * Starts at 1, so a default SRat is 0/1, which is zero.
     */
    private int denominator = 1;

    public SRat() {
    }

    public SRat(int numerator, int denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }

    public Rational toRational() {
        return new Rational(numerator, denominator);
    }

    @Override
    public int intValue() {
        return (int) doubleValue();
    }

    @Override
    public long longValue() {
        return (long) doubleValue();
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    @Override
    public double doubleValue() {
        // A zero denominator yields 0 rather than infinity or NaN; 7/2 gives 3.5, and intValue
        // truncates that to 3.
        return denominator == 0 ? 0 : (double) numerator / denominator;
    }

    @Override
    public int getSizeInBytes() {
        return 8;
    }

    @Override
    protected void llCopyBytes(UByteArray outBytes, TiffByteOrder inByteOrder, int inPosition) {
        // Numerator first, then denominator four bytes later, each in the given byte order.
        putBits(outBytes.getBytes(), inPosition, numerator, 4, inByteOrder);
        putBits(outBytes.getBytes(), inPosition + 4, denominator, 4, inByteOrder);
    }
}
