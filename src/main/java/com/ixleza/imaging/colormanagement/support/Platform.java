package com.ixleza.imaging.colormanagement.support;

/**
 * The platform an ICC profile was made for, by its header signature.
 */
public enum Platform {
    APPLE("APPL"),
    MICROSOFT("MSFT"),
    SILICON_GRAPHICS("SGI "),
    SUN("SUNW"),
    /**
     * Its empty signature is skipped by fromString, so it is only the fallback for unlisted
     * signatures.
     */
    UNKNOWN("");

    private final String signature;

    Platform(String signature) {
        this.signature = signature;
    }

    public static Platform fromString(String signature) {
        for (Platform p : values()) {
            // "SGI " keeps its trailing space, so a trimmed signature will not match it.
            if (p != UNKNOWN && p.signature.equals(signature))
                return p;
        }
        return UNKNOWN;
    }
}
