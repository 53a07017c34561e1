/*
 * An unsigned 1-byte value that masks whatever it is given.
 */
package com.ixleza.imaging.codec.tiff;

/**
 * An unsigned 8-bit TIFF value.
 */
public class UByte extends TiffWholeNumber {
    private static final long serialVersionUID = 1L;

    public UByte() {
        super(1);
    }

    public UByte(int value) {
        this();
        setValue(value);
    }

    public void setValue(int value) {
        // A signed byte -1, as UByteArray.getAt passes it, becomes 255.
        this.value = value & 0xff;
    }
}
