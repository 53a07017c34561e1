package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The flags of a submit-form or reset-form action, each with its bit position (1 is the lowest bit).
 */
@AtalaInternal
public enum FormActionFlag {
    INCLUDE_EXCLUDE(1),
    INCLUDE_NO_VALUE_FIELDS(2),
    EXPORT_FORMAT(3),
    GET_METHOD(4),
    SUBMIT_COORDINATES(5),
    XFDF(6),
    INCLUDE_APPEND_SAVES(7),
    INCLUDE_ANNOTATIONS(8),
    SUBMIT_PDF(9),
    CANONICAL_FORMAT(10),
    EXCL_NON_USER_ANNOTS(11),
    EXCL_F_KEY(12),
    EMBED_FORM(14);

    /**
     * Bit n has the value 1 << (n - 1), so EMBED_FORM at bit 14 is 8192. No constant uses bit 13.
     */
    private final int bit;

    FormActionFlag(int bit) {
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }
}
