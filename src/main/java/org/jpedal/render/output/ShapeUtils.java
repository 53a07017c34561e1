package org.jpedal.render.output;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests on the shapes a page draws, for writers that hide text a shape covers.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    /** the shape lies wholly inside the clip, so it is drawn in full */
    public static boolean isShapeInsideClip(final Shape shape, final Shape clip) {
        // Whatever part of the shape the clip does not cover is left; an empty remainder means no
        // part is cut off.
        final Area outside = new Area(shape);
        outside.subtract(new Area(clip));
        return outside.isEmpty();
    }

    /**
     * The shape's outline is one upright rectangle: four corners (a closing point back on the
     * first is allowed) joined by horizontal and vertical lines.
     */
    public static boolean isShapeRectangle(final Shape shape) {
        final List<float[]> points = new ArrayList<>();
        final float[] coords = new float[6];
        for (final PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            final int type = it.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                // A second move starts another subpath, so the outline cannot be a single
                // rectangle.
                if (!points.isEmpty()) {
                    return false;
                }
                points.add(new float[]{coords[0], coords[1]});
            } else if (type == PathIterator.SEG_LINETO) {
                points.add(new float[]{coords[0], coords[1]});
            } else if (type != PathIterator.SEG_CLOSE) {
                return false;
            }
        }
        // A fifth point exactly equal to the first only closes the outline. It is removed so that
        // such an outline still counts as four corners.
        if (points.size() == 5 && points.get(4)[0] == points.get(0)[0] && points.get(4)[1] == points.get(0)[1]) {
            points.remove(4);
        }
        if (points.size() != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            final float[] from = points.get(i);
            final float[] to = points.get((i + 1) % 4);
            // Each side must keep either x or y: a diagonal side fails, so a rotated rectangle is
            // rejected.
            if (from[0] != to[0] && from[1] != to[1]) {
                return false;
            }
        }
        return true;
    }
}
