package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of named resource of a resource dictionary.
 */
@AtalaInternal
public enum ResourceKind {
    COLOR_SPACE("ColorSpace"),
    EXT_G_STATE("ExtGState"),
    FONT("Font"),
    PATTERN("Pattern"),
    PROPERTIES("Properties"),
    SHADING("Shading"),
    XOBJECT("XObject");

    /**
     * This is the exact key in a resource dictionary. Declaration order also sets the order in
     * which ResourceDictionary writes the kinds.
     */
    private final String name;

    ResourceKind(String name) {
        this.name = name;
    }

    /** The key of the kind in a resource dictionary. */
    public String getName() {
        return name;
    }
}
