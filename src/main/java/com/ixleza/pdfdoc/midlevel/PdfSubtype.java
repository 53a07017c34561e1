package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Values of the Subtype entry of external objects.
 */
@AtalaInternal
public enum PdfSubtype {
    /**
     * The constant names differ from the PDF names, so read and write with getName, not name().
     */
    IMAGE("Image"),
    FORM("Form");

    private final String name;

    PdfSubtype(String name) {
        this.name = name;
    }

    /** The PDF name of the subtype. */
    public String getName() {
        return name;
    }
}
