package com.ixleza.pdfdoc.internals;

import com.ixleza.products.AtalaInternal;

/**
 * A list of objects of any kind that is written as a PDF array.
 */
@AtalaInternal
public class ObjectList extends MLActionList<Object> {
    /**
     * Holds mixed values, so elements need a type check when read.
     */
    private static final long serialVersionUID = 1L;
}
