/*
 * Holds a line annotation's start point, end point and outline pen. The points may be null and are
 * kept as given by the setters. Setting the outline removes the old pen's colour from the base
 * class's colour record and adds the new one. cloneBaseData copies both points and clones the pen,
 * so the copy can be edited on its own.
 */
package com.ixleza.annotate;

import java.awt.geom.Point2D;

/**
 * A line annotation from a start to an end point (relative to its location when it has bounds).
 */
public class LineData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private Point2D.Double startPoint;
    private Point2D.Double endPoint;
    private AnnotationPen outline;

    public LineData() {
    }

    @AtalaXmpProp
    public Point2D.Double getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(Point2D.Double value) {
        // The point object itself is stored, so later changes to it by the caller move the line.
        startPoint = value;
    }

    @AtalaXmpProp
    public Point2D.Double getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(Point2D.Double value) {
        endPoint = value;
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
        LineData d = (LineData) dest;
        // A null point stays null in the copy; otherwise a new point with the same x and y is
        // made.
        d.startPoint = startPoint == null ? null : new Point2D.Double(startPoint.x, startPoint.y);
        d.endPoint = endPoint == null ? null : new Point2D.Double(endPoint.x, endPoint.y);
        d.outline = outline == null ? null : outline.clone();
    }
}
