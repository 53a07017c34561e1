package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.midlevel.AnnotationProxy;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public interface ClonePhase {
    /**
     * Lookup an AnnotationProxy in this clone phase.
     * 
     * @param original
     *            The page to look up.
     * @return The AnnotationProxy for the page.
     */
    AnnotationProxy get(PdfPageReference original);
}
