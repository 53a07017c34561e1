package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The colour space families of PDF, with the names PDF gives them.
 */
@AtalaInternal
public enum ColorSpaceType {
    /**
     * NONE has an empty name, and valueof never returns it.
     */
    NONE(""),
    DEVICE_GRAY("DeviceGray"),
    DEVICE_RGB("DeviceRGB"),
    DEVICE_CMYK("DeviceCMYK"),
    CAL_GRAY("CalGray"),
    CAL_RGB("CalRGB"),
    LAB("Lab"),
    ICC_BASED("ICCBased"),
    INDEXED("Indexed"),
    PATTERN("Pattern");

    private final String pdfName;

    ColorSpaceType(String pdfName) {
        this.pdfName = pdfName;
    }

    /** A number for the family (its position in this list). */
    public int value() {
        // This is the ordinal, so reordering the constants changes the numbers.
        return ordinal();
    }

    /** The PDF name of the colour space family. */
    public String nameString() {
        return pdfName;
    }

    /** @return the colour space family of a PDF name, or null when there is none */
    public Object valueof(String name) {
        for (ColorSpaceType t : values()) {
            if (t != NONE && t.pdfName.equals(name))
                return t;
        }
        return null;
    }
}
