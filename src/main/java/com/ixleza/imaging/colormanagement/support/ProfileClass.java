/*
 * Maps the four-character device class signature of an ICC profile header to a constant.
 */
package com.ixleza.imaging.colormanagement.support;

/**
 * The device class of an ICC profile, by its header signature.
 */
public enum ProfileClass {
    INPUT("scnr"),
    DISPLAY("mntr"),
    OUTPUT("prtr"),
    DEVICE_LINK("link"),
    COLOR_SPACE("spac"),
    ABSTRACT("abst"),
    NAMED_COLOR("nmcl"),
    UNKNOWN("");

    private final String signature;

    ProfileClass(String signature) {
        this.signature = signature;
    }

    /**
     * Matches exactly and case-sensitively, and skips UNKNOWN so it serves only as the fallback:
     * mntr gives DISPLAY, while MNTR gives UNKNOWN.
     */
    public static ProfileClass fromString(String signature) {
        for (ProfileClass c : values()) {
            if (c != UNKNOWN && c.signature.equals(signature))
                return c;
        }
        return UNKNOWN;
    }
}
