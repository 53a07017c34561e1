/*
 * Holds a rectangle annotation's fill brush and outline pen. The setters swap the old colour out
 * of the base class's colour record for the new one, and cloneBaseData gives a copy its own clones
 * of both, leaving null ones null.
 */
package com.ixleza.annotate;

/**
 * A rectangle annotation: filled and outlined.
 */
public class RectangleData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private AnnotationBrush fill;
    private AnnotationPen outline;

    public RectangleData() {
    }

    @AtalaXmpProp
    public AnnotationBrush getFill() {
        return fill;
    }

    public void setFill(AnnotationBrush value) {
        if (fill != null)
            removeColor(fill.getColor());
        fill = value;
        if (value != null)
            addColor(value.getColor());
    }

    @AtalaXmpProp
    public AnnotationPen getOutline() {
        return outline;
    }

    public void setOutline(AnnotationPen value) {
        if (outline != null)
            removeColor(outline.getColor());
        outline = value;
        if (value != null)
            addColor(value.getColor());
    }

    @Override
    protected void cloneBaseData(AnnotationData dest) {
        super.cloneBaseData(dest);
        RectangleData d = (RectangleData) dest;
        // Clones keep a later change to the copy's brush or pen from reaching this annotation.
        d.fill = fill == null ? null : fill.clone();
        d.outline = outline == null ? null : outline.clone();
    }
}
