package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Looks up the object (usually a procedure) a keyword of PDF syntax stands for.
 */
@AtalaInternal
public interface ObjectResolver {
    /** @return the object named by the keyword, or null when there is none */
    PdfObject get(String keyword);
}
