/*
 * Keeps a private copy of a polygon's points and derives from it a bounding rectangle and a test
 * for being an axis-aligned rectangle.
 */
package com.ixleza.ocr.utils;

import java.awt.geom.Rectangle2D;

/**
 * A closed polygon with float coordinates.
 */
public class PolygonF {
    private final PointF[] points;

    public PolygonF(PointF[] points) {
        // Cloning the array keeps later changes to the caller's array out of the polygon.
        this.points = points.clone();
    }

    /** The smallest rectangle holding every point. */
    public Rectangle2D.Float getBounds() {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (PointF point : points) {
            minX = Math.min(minX, point.getX());
            minY = Math.min(minY, point.getY());
            maxX = Math.max(maxX, point.getX());
            maxY = Math.max(maxY, point.getY());
        }
        // With no points the loop leaves min at MAX_VALUE and max at -MAX_VALUE, so an empty
        // rectangle is returned instead.
        if (points.length == 0) {
            return new Rectangle2D.Float();
        }
        return new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
    }

    /** Whether the polygon is an axis-aligned rectangle: four corners, each edge horizontal or vertical. */
    public boolean isRectangular() {
        if (points.length != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            PointF a = points[i];
            PointF b = points[(i + 1) % 4];
            PointF c = points[(i + 2) % 4];
            // Each corner must turn by a right angle: for (0,0),(2,0),(2,1),(0,1), the first step
            // is horizontal (y 0 to 0) and the next vertical (x 2 to 2).
            boolean horizontalThenVertical = a.getY() == b.getY() && b.getX() == c.getX();
            boolean verticalThenHorizontal = a.getX() == b.getX() && b.getY() == c.getY();
            if (!horizontalThenVertical && !verticalThenHorizontal) {
                return false;
            }
        }
        return true;
    }
}
