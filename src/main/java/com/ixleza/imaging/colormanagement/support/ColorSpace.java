package com.ixleza.imaging.colormanagement.support;

/**
 * The colour space of the data an ICC profile describes, by its header signature.
 */
public enum ColorSpace {
    XYZ("XYZ "),
    LAB("Lab "),
    LUV("Luv "),
    YCBCR("YCbr"),
    YXY("Yxy "),
    RGB("RGB "),
    GRAY("GRAY"),
    HSV("HSV "),
    HLS("HLS "),
    CMYK("CMYK"),
    CMY("CMY "),
    /**
     * Its empty signature is skipped by fromString, so it is only ever the fallback.
     */
    UNKNOWN("");

    private final String signature;

    ColorSpace(String signature) {
        this.signature = signature;
    }

    /** The colour space of a header signature; UNKNOWN for one not listed. */
    public static ColorSpace fromString(String signature) {
        for (ColorSpace space : values()) {
            // Signatures match with their space padding: "RGB " matches, "RGB" does not.
            if (space != UNKNOWN && space.signature.equals(signature))
                return space;
        }
        return UNKNOWN;
    }

    /** The header signature, without its padding. */
    public String toColorSpaceString() {
        return signature.trim();
    }
}
