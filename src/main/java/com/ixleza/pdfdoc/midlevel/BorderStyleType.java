package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The style of an annotation's border (the S entry of a border style dictionary).
 */
@AtalaInternal
public enum BorderStyleType {
    SOLID("S"),
    DASHED("D"),
    BEVELED("B"),
    INSET("I"),
    UNDERLINE("U");

    /**
     * One-letter PDF names; use getName, not name(), for the value written.
     */
    private final String name;

    BorderStyleType(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
