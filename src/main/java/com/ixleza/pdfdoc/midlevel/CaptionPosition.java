package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Where the caption of a line annotation stands (the CP entry).
 */
@AtalaInternal
public enum CaptionPosition {
    /**
     * The string given to each constant is the name written to PDF.
     */
    INLINE("Inline"),
    TOP("Top");

    private final String name;

    CaptionPosition(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
