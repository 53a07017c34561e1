/*
 * Holds a name's text without its slash. Both equals and hashCode use only that text, so equal
 * names hash alike and work as map keys. toString adds the slash back, giving "/Type" for "Type".
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A PDF name object (without its leading slash).
 */
@AtalaInternal
public class PdfName extends PdfObject {
    private final String value;

    public PdfName(String value) {
        this.value = value;
    }

    public static PdfName fromString(String value) {
        return ObjectCache.fromString(value);
    }

    public final String getValue() {
        return value;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.NAME;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PdfName && ((PdfName) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "/" + value;
    }
}
