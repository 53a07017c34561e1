package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A PDF literal string, as the text between its parentheses (escapes not yet resolved).
 */
@AtalaInternal
public class PdfString extends PdfObject {
    /**
     * Kept exactly as read, with escapes unresolved; toString returns the same raw text.
     */
    private final String value;

    public PdfString(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.STRING;
    }

    @Override
    public String toString() {
        return value;
    }
}
