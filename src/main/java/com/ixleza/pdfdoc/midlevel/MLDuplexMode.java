package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The paper handling of duplex printing (the Duplex viewer preference).
 */
@AtalaInternal
public enum MLDuplexMode {
    /**
     * Each value maps to the name given, for example SIMPLEX to Simplex.
     */
    SIMPLEX("Simplex"),
    DUPLEX_FLIP_SHORT_EDGE("DuplexFlipShortEdge"),
    DUPLEX_FLIP_LONG_EDGE("DuplexFlipLongEdge");

    private final String name;

    MLDuplexMode(String name) {
        this.name = name;
    }

    /** The PDF name of the value. */
    public String getName() {
        return name;
    }
}
