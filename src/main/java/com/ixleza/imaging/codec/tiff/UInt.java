/*
 * Keeps a 4-byte unsigned value by masking it to the low 32 bits.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * An unsigned 32-bit TIFF value.
 */
public class UInt extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public UInt() {
        super(4);
    }

    public UInt(long value) {
        this();
        setValue(value);
    }

    public void setValue(long value) {
        // For example, -1 becomes 4294967295 and 0x100000005 becomes 5.
        this.value = value & 0xffffffffL;
    }
}
