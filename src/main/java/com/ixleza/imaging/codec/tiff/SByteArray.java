package com.ixleza.imaging.codec.tiff;

/**
 * An array of signed bytes, as a TIFF field holds them.
 */
public class SByteArray {
    private final byte[] data;

    public SByteArray(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public SByte getAt(int index) {
        // The byte is sign-extended, so a stored 0xff gives -1.
        return new SByte(data[index]);
    }
}
