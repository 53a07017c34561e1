package com.ixleza.imaging.codec.tiff;

/**
 * An array of unsigned bytes, as a TIFF field holds them.
 */
public class UByteArray {
    private final byte[] data;

    public UByteArray(int length) {
        data = new byte[length];
    }

    public UByteArray(byte[] data) {
        // The array is kept as given, not copied, so changes to it show through getBytes and
        // getData.
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    public UByte getAt(int index) {
        // A stored byte widens to a negative int, and UByte masks it back, so 0x80 reads as 128.
        return new UByte(data[index]);
    }

    public int getLength() {
        return data.length;
    }
}
