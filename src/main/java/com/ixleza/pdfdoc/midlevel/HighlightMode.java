package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * How a widget annotation looks while it is pressed (the H entry).
 */
@AtalaInternal
public enum HighlightMode {
    /**
     * Each constant writes as its own one-letter name.
     */
    N("N"),
    I("I"),
    O("O"),
    P("P"),
    T("T");

    private final String name;

    HighlightMode(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
