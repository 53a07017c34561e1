package com.ixleza.imaging.codec.png;

/**
 * The compression method of a PNG image, with its value in the header.
 */
public enum PngCompression {
    /**
     * Only method 0 exists; fromInt rejects any other.
     */
    FLATE(0);

    private final int value;

    PngCompression(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PngCompression fromInt(int value) {
        for (PngCompression t : values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("PNG compression method " + value);
    }
}
