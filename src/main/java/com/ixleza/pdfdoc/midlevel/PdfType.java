package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Values of the Type entry of signature dictionaries.
 */
@AtalaInternal
public enum PdfType {
    SIG_REF("SigRef");

    /**
     * This is the case-sensitive PDF name, so SIG_REF is written as SigRef; use getName, not
     * name().
     */
    private final String name;

    PdfType(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
