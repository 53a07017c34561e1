/*
 * Holds a signed four-byte TIFF value; the size 4 goes to the superclass and setValue stores the
 * int as given.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A signed 32-bit TIFF value.
 */
public class SInt extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public SInt() {
        super(4);
    }

    public SInt(int value) {
        this();
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
