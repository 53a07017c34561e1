package com.ixleza.imaging.colormanagement.support;

/**
 * The rendering intent in an ICC profile header.
 */
public enum RenderingIntent {
    PERCEPTUAL,
    RELATIVE_COLORIMETRIC,
    SATURATION,
    ABSOLUTE_COLORIMETRIC;

    /** The intent of a header value (its low 16 bits, 0 to 3). */
    public static RenderingIntent fromInt(int value) {
        // Only the low 16 bits count: 0x00010002 gives SATURATION, and values of 4 and above
        // throw.
        int v = value & 0xffff;
        if (v >= values().length)
            throw new IllegalArgumentException(Integer.toString(value));
        return values()[v];
    }
}
