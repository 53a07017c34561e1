package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The reading order of the text (the Direction viewer preference).
 */
@AtalaInternal
public enum MLReadingOrder {
    L2R("L2R"),
    R2L("R2L");

    /**
     * getName gives the PDF name, which ObjectCodec writes in place of the constant name.
     */
    private final String name;

    MLReadingOrder(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
