/*
 * Holds four actions in plain fields. Each is read through a getter marked as a PDF property with
 * the same flags and written through a matching setter. No field has a default, so any action that
 * is not set stays null.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The additional actions of a form field (its AA entry): on keystroke, format, validate, calculate.
 */
@AtalaInternal
public class AdditionalActions extends DictCodec {
    private Action k;
    private Action f;
    private Action v;
    private Action c;

    @PdfProperty(flags = 2 | 4)
    public final Action getK() { return k; }
    public final void setK(Action value) { k = value; }

    @PdfProperty(flags = 2 | 4)
    public final Action getF() { return f; }
    public final void setF(Action value) { f = value; }

    @PdfProperty(flags = 2 | 4)
    public final Action getV() { return v; }
    public final void setV(Action value) { v = value; }

    @PdfProperty(flags = 2 | 4)
    public final Action getC() { return c; }
    public final void setC(Action value) { c = value; }
}
