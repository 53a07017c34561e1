/*
 * Holds a freehand annotation's stroke points, fill brush and outline pen. Setting the fill or
 * outline keeps the base class's colour record in step by removing the old colour and adding the
 * new. cloneBaseData gives a copy its own point list and its own clones of the brush and pen, so
 * editing the copy leaves this annotation unchanged.
 */
package com.ixleza.annotate;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A freehand annotation: the points of the stroke, filled and outlined.
 */
public class FreehandData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    /**
     * Never null: setPoints swaps a null for an empty list.
     */
    private List<Point2D.Double> points = new ArrayList<Point2D.Double>();
    private AnnotationBrush fill;
    private AnnotationPen outline;

    public FreehandData() {
    }

    @AtalaXmpProp
    public List<Point2D.Double> getPoints() {
        return points;
    }

    public void setPoints(List<Point2D.Double> value) {
        // A non-null list is kept as given, not copied, so later changes the caller makes to it
        // show here.
        points = value == null ? new ArrayList<Point2D.Double>() : value;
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
        FreehandData d = (FreehandData) dest;
        // Each point is copied into a new Point2D; copying only the list would let moving a point
        // in the copy move the original's too.
        d.points = new ArrayList<Point2D.Double>();
        for (Point2D.Double p : points)
            d.points.add(new Point2D.Double(p.x, p.y));
        d.fill = fill == null ? null : fill.clone();
        d.outline = outline == null ? null : outline.clone();
    }
}
