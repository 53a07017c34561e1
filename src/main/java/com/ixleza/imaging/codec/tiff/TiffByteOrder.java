package com.ixleza.imaging.codec.tiff;

/**
 * The byte order of a TIFF file, by the two bytes it starts with: "II" (PC, little-endian) or
 * "MM" (MAC, big-endian).
 */
public enum TiffByteOrder {
    /**
     * "II" and "MM" are the same two bytes in either order, so the marker can be written like any
     * short.
     */
    PC(0x4949),
    MAC(0x4d4d);

    private final int value;

    TiffByteOrder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
