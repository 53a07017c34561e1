/*
 * Holds a signed two-byte TIFF value; the size 2 goes to the superclass and setValue stores the
 * int as given.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * A signed 16-bit TIFF value.
 */
public class SShort extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public SShort() {
        super(2);
    }

    public SShort(int value) {
        this();
        setValue(value);
    }

    public void setValue(int value) {
        this.value = value;
    }
}
