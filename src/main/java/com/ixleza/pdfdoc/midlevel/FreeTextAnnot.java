package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A free text annotation: the justification of its text (Q), its default appearance (DA) and
 * default style (DS), its border effect (BE), and the inset of the text within its rectangle
 * (RD: left, top, right, bottom).
 */
@AtalaInternal
public class FreeTextAnnot extends MarkupAnnotation {
    /**
     * Starts as LEFT_JUSTIFIED, whose Q value is 0.
     */
    private Justification q = Justification.LEFT_JUSTIFIED;
    private String da;
    private String ds;
    private BorderEffect be;
    private double[] rd;

    public FreeTextAnnot() {
        // Set in the constructor so every instance writes as FreeText.
        setAnnotSubType(AnnotationSubtype.FREE_TEXT);
    }

    @PdfProperty(flags = 4)
    public final Justification getQ() { return q; }
    public final void setQ(Justification value) { q = value; }

    @PdfProperty(flags = 8)
    public final String getDA() { return da; }
    public final void setDA(String value) { da = value; }

    /**
     * DS and RD are marked for version 1.5, and BE for 1.6.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final String getDS() { return ds; }
    public final void setDS(String value) { ds = value; }

    @PdfProperty(flags = 4, version = 1.6)
    public final BorderEffect getBE() { return be; }
    public final void setBE(BorderEffect value) { be = value; }

    /**
     * RD holds four insets, not a rectangle. It is null while unset.
     */
    @PdfProperty(flags = 4, version = 1.5)
    public final double[] getRD() { return rd; }
    public final void setRD(double[] value) { rd = value; }
}
