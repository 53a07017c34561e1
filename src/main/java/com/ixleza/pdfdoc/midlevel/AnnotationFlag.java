package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The flags of an annotation (the F entry), each with its bit position (1 is the lowest bit).
 */
@AtalaInternal
public enum AnnotationFlag {
    HIDDEN(2),
    PRINT(3),
    LOCKED(8);

    /**
     * One-based: the mask is 1 << (bit - 1), so PRINT is 4 and LOCKED is 128.
     */
    private final int bit;

    AnnotationFlag(int bit) {
        this.bit = bit;
    }

    public int getBit() {
        return bit;
    }
}
