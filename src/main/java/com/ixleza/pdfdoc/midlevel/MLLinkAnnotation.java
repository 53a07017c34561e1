package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A link annotation: an area of a page that performs an action (or goes to a destination).
 */
@AtalaInternal
public class MLLinkAnnotation extends Annotation {
    /**
     * The A entry is held here and set through setDict. getA and getDict return the same action.
     */
    private Action dict;
    /**
     * Starts at I, the same value defaultH returns.
     */
    private HighlightMode h = HighlightMode.I;
    private Destination dest;
    private double[] quadPoints;

    public MLLinkAnnotation() {
        // Set in the constructor so every instance writes as Link.
        setAnnotSubType(AnnotationSubtype.LINK);
    }

    /** The action performed (the A entry). */
    @PdfProperty(flags = 4, version = 1.1)
    public final Action getA() { return dict; }

    /** The destination shown (the Dest entry), when the link has no action. */
    @PdfProperty(flags = 4)
    public final Destination getDest() { return dest; }
    public final void setDest(Destination value) { dest = value; }

    public final Action getDict() { return dict; }
    public final void setDict(Action value) { dict = value; }

    @PdfProperty(flags = 4, version = 1.2)
    public final HighlightMode getH() { return h; }
    public final void setH(HighlightMode value) { h = value; }

    public static HighlightMode defaultH() {
        return HighlightMode.I;
    }

    /** The regions that activate the link, four corners (x, y pairs) per region, within Rect. */
    @PdfProperty(flags = 4, version = 1.6)
    public final double[] getQuadPoints() { return quadPoints; }
    /**
     * Eight numbers per region, so the length is a multiple of 8.
     */
    public final void setQuadPoints(double[] value) { quadPoints = value; }
}
