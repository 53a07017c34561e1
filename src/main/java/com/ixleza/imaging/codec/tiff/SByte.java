/*
 * Holds a signed one-byte TIFF value; the size 1 goes to the superclass and setValue stores the
 * int as given.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A signed 8-bit TIFF value.
 */
public class SByte extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public SByte() {
        super(1);
    }

    public SByte(int value) {
        this();
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
