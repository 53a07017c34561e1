package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The symbol of a caret annotation (its Sy entry): none, or a paragraph symbol.
 */
@AtalaInternal
public enum MLCaretSymbol {
    /**
     * NONE is a value of its own, with the PDF name None.
     */
    NONE("None"),
    PARAGRAPH("P");

    private final String name;

    MLCaretSymbol(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
