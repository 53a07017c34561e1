package com.ixleza.imaging.codec.png;

/**
 * The colour type of a PNG image, with its value in the header.
 */
public enum ColorType {
    /**
     * The values are the PNG header codes; fromInt rejects any other value.
     */
    GRAY(0),
    RGB(2),
    PALETTED(3),
    GRAY_ALPHA(4),
    RGBA(6);

    private final int value;

    ColorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** Samples per pixel of this colour type. */
    public int getChannels() {
        switch (this) {
        case RGB:
            return 3;
        case GRAY_ALPHA:
            return 2;
        case RGBA:
            return 4;
        default:
            // Gray and paletted images have one sample; a paletted sample is the index.
            return 1;
        }
    }

    public static ColorType fromInt(int value) {
        for (ColorType t : values()) {
            if (t.value == value)
                return t;
        }
        throw new IllegalArgumentException("PNG colour type " + value);
    }
}
