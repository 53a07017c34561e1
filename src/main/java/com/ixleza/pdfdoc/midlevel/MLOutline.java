package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The outline (bookmark) root of a document, the Outlines entry of the catalog.
 */
@AtalaInternal
public class MLOutline extends MLOutlineNode {
    /**
     * The root alone adds Type, since MLOutlineNode writes none.
     */
    @PdfProperty(flags = 4)
    public final PdfName2 getType() { return PdfName2.fromString("Outlines"); }
}
