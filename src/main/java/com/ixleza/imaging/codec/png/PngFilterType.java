package com.ixleza.imaging.codec.png;

/**
 * The filter method of a PNG image, with its value in the header.
 */
public enum PngFilterType {
    /**
     * Only method 0 exists; fromInt rejects any other.
     */
    ADAPTIVE(0);

    private final int value;

    PngFilterType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PngFilterType fromInt(int value) {
        for (PngFilterType t : values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("PNG filter method " + value);
    }
}
