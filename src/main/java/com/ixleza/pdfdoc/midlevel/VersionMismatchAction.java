package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * What the document writer does when an object needs a newer PDF version than the document has.
 */
@AtalaInternal
public enum VersionMismatchAction {
    THROW,
    IGNORE,
    REWRITE
}
