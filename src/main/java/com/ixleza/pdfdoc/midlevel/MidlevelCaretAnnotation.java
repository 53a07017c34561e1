package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A caret annotation: the symbol it shows (Sy) and the inset of the caret within its
 * rectangle (RD: left, top, right, bottom).
 */
@AtalaInternal
public class MidlevelCaretAnnotation extends MarkupAnnotation {
    /**
     * Starts at NONE. rd stays null until it is set, and then it holds the four insets.
     */
    private MLCaretSymbol sy = MLCaretSymbol.NONE;
    private double[] rd;

    public MidlevelCaretAnnotation() {
        setAnnotSubType(AnnotationSubtype.CARET);
    }

    @PdfProperty(flags = 4)
    public final MLCaretSymbol getSy() { return sy; }
    public final void setSy(MLCaretSymbol value) { sy = value; }

    @PdfProperty(flags = 4)
    public final double[] getRD() { return rd; }
    public final void setRD(double[] value) { rd = value; }
}
