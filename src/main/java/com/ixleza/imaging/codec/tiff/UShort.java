/*
 * Keeps a 2-byte unsigned value by masking it to the low 16 bits.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * An unsigned 16-bit TIFF value.
 */
public class UShort extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public UShort() {
        super(2);
    }

    public UShort(int value) {
        this();
        setValue(value);
    }

    public void setValue(int value) {
        // For example, 70000 becomes 4464 and -1 becomes 65535.
        this.value = value & 0xffff;
    }
}
