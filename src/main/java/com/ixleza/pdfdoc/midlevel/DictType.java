package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Values of the Type entry of dictionaries.
 */
@AtalaInternal
public enum DictType {
    /**
     * Each constant carries the exact PDF name used for the Type entry.
     */
    ACTION("Action"),
    CATALOG("Catalog");

    private final String name;

    DictType(String name) {
        this.name = name;
    }

    /** The PDF name of the type. */
    public String getName() {
        return name;
    }
}
