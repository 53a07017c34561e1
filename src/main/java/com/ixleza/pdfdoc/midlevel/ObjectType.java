package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The kinds of object the PDF reader produces.
 */
@AtalaInternal
public enum ObjectType {
    ARRAY,
    BINARY_DATA,
    BOOLEAN,
    DICTIONARY,
    MARK,
    NAME,
    NULL,
    NUMBER,
    OBJECT_DEF,
    PROCEDURE,
    STREAM,
    STRING,
    X_OBJECT;

    /** The PDF name of the type when objects of it are written (XObject), else the constant's name. */
    public String getName() {
        // XObject is the one type written under a name other than its constant's; every other type
        // returns name().
        return this == X_OBJECT ? "XObject" : name();
    }
}
