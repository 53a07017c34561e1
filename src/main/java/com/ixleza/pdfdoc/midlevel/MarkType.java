package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * What a mark on the interpreter's stack opens: a dictionary, an array or a procedure.
 */
@AtalaInternal
public enum MarkType {
    DICTIONARY,
    ARRAY,
    PROCEDURE
}
