package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The transform methods of signature references.
 */
@AtalaInternal
public enum TransformMethod {
    DOC_MDP("DocMDP"),
    UR("UR"),
    FIELD_MDP("FieldMDP"),
    IDENTITY("Identity");

    /**
     * This is the name written into the PDF, and it can differ from the constant (DOC_MDP becomes
     * DocMDP). Use getName(), not name().
     */
    private final String name;

    TransformMethod(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
