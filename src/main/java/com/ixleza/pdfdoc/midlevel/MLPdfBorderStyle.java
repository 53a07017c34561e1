package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

/**
 * The border style dictionary of an annotation (BS): the border width in points (W), its style
 * (S) and, for a dashed border, the dash array (D).
 */
@AtalaInternal
public class MLPdfBorderStyle extends DictCodec {
    /**
     * Starts at the values defaultW and defaultS return, so a new style is a one-point solid
     * border.
     */
    private double w = 1;
    private BorderStyleType s = BorderStyleType.SOLID;
    /**
     * Starts as an empty list rather than null.
     */
    private ObjectList d = new ObjectList();

    @PdfProperty(flags = 4)
    public final double getW() { return w; }
    public final void setW(double value) { w = value; }

    /**
     * Must match the initial value of w.
     */
    public static double defaultW() {
        return 1;
    }

    @PdfProperty(flags = 4)
    public final BorderStyleType getS() { return s; }
    public final void setS(BorderStyleType value) { s = value; }

    public static BorderStyleType defaultS() {
        return BorderStyleType.SOLID;
    }

    /** The dash array: lengths of dashes and gaps. */
    @PdfProperty(flags = 4)
    public final ObjectList getD() { return d; }
    public final void setD(ObjectList value) { d = value; }
}
