package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The justification of variable text (the Q entry, an integer).
 */
@AtalaInternal
public enum Justification {
    LEFT_JUSTIFIED,
    CENTERED,
    RIGHT_JUSTIFIED;

    /** The value of the Q entry. */
    public int getValue() {
        // The ordinal is the Q value, so the constants must stay in the order 0, 1, 2.
        return ordinal();
    }
}
