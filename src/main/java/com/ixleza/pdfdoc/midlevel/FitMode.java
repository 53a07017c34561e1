package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * How a destination fits the page into the window.
 */
@AtalaInternal
public enum FitMode {
    /**
     * Keep this constant order, because FitModeMap indexes its array by ordinal.
     */
    XYZ("XYZ"),
    FIT("Fit"),
    FIT_H("FitH"),
    FIT_V("FitV"),
    FIT_R("FitR"),
    FIT_B("FitB"),
    FIT_BH("FitBH"),
    FIT_BV("FitBV");

    private final String name;

    FitMode(String name) {
        this.name = name;
    }

    /** @return the fit mode of a PDF name, or null when there is none */
    public Object valueof(String pdfName) {
        // The match is case-sensitive, so "fith" finds nothing. The instance it is called on is
        // not used.
        for (FitMode m : values())
            if (m.name.equals(pdfName))
                return m;
        return null;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
