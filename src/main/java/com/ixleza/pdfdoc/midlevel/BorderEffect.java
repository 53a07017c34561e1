package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The border effect of an annotation (its BE entry): none (S) or cloudy (C) with an intensity.
 */
@AtalaInternal
public class BorderEffect extends DictCodec {
    /**
     * Kept as a plain string, converted to and from PdfName2 at the accessors; it starts as S.
     */
    private String s = "S";
    private double i;

    @PdfProperty(flags = 4)
    public final PdfName2 getS() { return PdfName2.fromString(s); }
    public final void setS(PdfName2 value) { s = value.getName(); }

    @PdfProperty(flags = 4)
    public final double getI() { return i; }
    public final void setI(double value) { i = value; }

    /**
     * Matches the initial value of i.
     */
    public static double defaultI() {
        return 0;
    }
}
