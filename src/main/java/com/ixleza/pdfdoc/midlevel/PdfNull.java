/*
 * Represents the PDF null object. NULL is a shared instance, and toString writes the keyword null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The PDF null object.
 */
@AtalaInternal
public class PdfNull extends PdfObject {
    public static final PdfNull NULL = new PdfNull();

    @Override
    public ObjectType getType() {
        return ObjectType.NULL;
    }

    @Override
    public String toString() {
        return "null";
    }
}
