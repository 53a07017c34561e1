package com.ixleza.imaging.codec.png;

/**
 * The interlace method of a PNG image, with its value in the header.
 */
public enum PngInterlaceType {
    /**
     * Values 0 and 1 only; fromInt rejects any other.
     */
    NONE(0),
    ADAM7(1);

    private final int value;

    PngInterlaceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PngInterlaceType fromInt(int value) {
        for (PngInterlaceType t : values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("PNG interlace method " + value);
    }
}
