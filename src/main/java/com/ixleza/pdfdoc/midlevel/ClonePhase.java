package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The phases of writing a document at which deferred clone tasks run.
 */
@AtalaInternal
public enum ClonePhase {
    /**
     * A task runs at every phase reached until it reports that it is done.
     */
    BEGIN_WRITE_PAGE,
    CATALOG_COMPLETE,
    END_DOCUMENT,
    END_EOF
}
