package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A text markup annotation (Highlight, Underline, Squiggly or StrikeOut): the marked regions
 * are its QuadPoints, four corners (x, y pairs) per region.
 */
@AtalaInternal
public class TextMarkupAnnot extends MarkupAnnotation {
    /**
     * Eight numbers per region, so the length should be a multiple of 8. The value is null until
     * set.
     */
    private double[] quadPoints;

    public TextMarkupAnnot() {
    }

    /**
     * The subtype decides which markup kind this annotation is.
     */
    public TextMarkupAnnot(AnnotationSubtype subtype) {
        setAnnotSubType(subtype);
    }

    @PdfProperty(flags = 8)
    public final double[] getQuadPoints() { return quadPoints; }
    public final void setQuadPoints(double[] value) { quadPoints = value; }
}
