package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;

/**
 * A list of midlevel objects that is written as a PDF array.
 */
@AtalaInternal
public class MLActionList<T> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty; ObjectList adds no behaviour, only a fixed element type.
     */
    public MLActionList() {
    }
}
