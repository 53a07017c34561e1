package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A TrueType font dictionary: a simple font whose program, if embedded, is a TrueType file
 * (the descriptor's FontFile2).
 */
@AtalaInternal
public class TrueTypeFont extends SimpleFont {
    @Override
    @PdfProperty(flags = 8)
    public PdfName2 getSubtype() { return PdfName2.fromString("TrueType"); }
}
