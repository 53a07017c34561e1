package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of form field (the FT entry); NONE when a field inherits its kind.
 */
@AtalaInternal
public enum FieldType {
    /**
     * NONE writes an empty name, for a field that inherits its kind.
     */
    NONE(""),
    BUTTON("Btn"),
    TEXT("Tx"),
    CHOICE("Ch"),
    SIGNATURE("Sig");

    private final String name;

    FieldType(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
