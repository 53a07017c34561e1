/*
 * Holds an open polyline annotation's points and outline pen. The point list is never null, and
 * setting the outline keeps the base class's colour record in step with the pen. cloneBaseData
 * gives a copy a new list of new points and a clone of the pen.
 */
package com.ixleza.annotate;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A polyline annotation through its points.
 */
public class LinesData extends AnnotationData {
    private static final long serialVersionUID = 1L;
    private List<Point2D.Double> points = new ArrayList<Point2D.Double>();
    private AnnotationPen outline;

    public LinesData() {
    }

    @AtalaXmpProp
    public List<Point2D.Double> getPoints() {
        return points;
    }

    public void setPoints(List<Point2D.Double> value) {
        // A null list becomes an empty one; any other list is kept as given, not copied.
        points = value == null ? new ArrayList<Point2D.Double>() : value;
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
        LinesData d = (LinesData) dest;
        // Points are copied one by one so the copy's points can move without moving these.
        d.points = new ArrayList<Point2D.Double>();
        for (Point2D.Double p : points)
            d.points.add(new Point2D.Double(p.x, p.y));
        d.outline = outline == null ? null : outline.clone();
    }
}
