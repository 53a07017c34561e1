/*
 * Models one step of a vector path (a move, a straight line, a quadratic curve with one control
 * point, or a close) and turns sequences of these steps into path operations for output. Static
 * factories build segments. The static append methods walk a sequence in order and hand each
 * segment the one before it, because converting a curve to the cubic form that
 * PdfPathOperation.curveTo takes needs the previous segment's end point. Segments can also be
 * mapped through a PdfTransform, either on their own or while converting.
 */
package com.ixleza.pdfdoc.geometry;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PdfPathSegment implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Message and format texts looked up by index: 0 for the no-destination error, 1 to 3 as
     * prefixes for unhandled-action errors, and 4 and 5 for toString.
     */
    private static final String[] STRINGS;

    static {
        STRINGS = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("") };
    }

    // XOR-decodes an obfuscated string literal with a five-value repeating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
            case 0:
                key = 52;
                break;
            case 1:
                key = 90;
                break;
            case 2:
                key = 55;
                break;
            case 3:
                key = 74;
                break;
            default:
                key = 17;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Points in the order the action uses them: one destination for MOVE and LINE, the control
     * point then the destination for CURVE, and none for CLOSE. The getter returns this list
     * itself, so changes made through it alter the segment.
     */
    private List<PdfPoint> points;

    public final List<PdfPoint> getPoints() {
        return points;
    }

    private final void setPoints(List<PdfPoint> value) {
        points = value;
    }

    private PdfPathAction action;

    public final PdfPathAction getAction() {
        return action;
    }

    private final void setAction(PdfPathAction value) {
        action = value;
    }

    /**
     * CLOSE has no point to give as its end, so it throws; this is also why a curve that follows a
     * close fails to convert.
     */
    public PdfPoint getDestinationPoint() {
        if (getAction() == PdfPathAction.CURVE) {
            return getPoints().get(1);
        }
        if (getAction() == PdfPathAction.LINE || getAction() == PdfPathAction.MOVE) {
            return getPoints().get(0);
        }
        throw new PdfException(STRINGS[0]);
    }

    /**
     * Copies the given points into a list sized to their count; close() passes none, which gives
     * an empty list.
     */
    private PdfPathSegment(PdfPathAction action, PdfPoint... points) {
        setAction(action);
        setPoints(new ArrayList<PdfPoint>(points.length));
        for (PdfPoint p : points) {
            getPoints().add(p);
        }
    }

    public static PdfPathSegment moveTo(PdfPoint destination) {
        return new PdfPathSegment(PdfPathAction.MOVE, destination);
    }

    public static PdfPathSegment moveTo(double x, double y) {
        return new PdfPathSegment(PdfPathAction.MOVE, new PdfPoint(x, y));
    }

    public static PdfPathSegment lineTo(PdfPoint destination) {
        return new PdfPathSegment(PdfPathAction.LINE, destination);
    }

    public static PdfPathSegment lineTo(double x, double y) {
        return new PdfPathSegment(PdfPathAction.LINE, new PdfPoint(x, y));
    }

    public static PdfPathSegment close() {
        return new PdfPathSegment(PdfPathAction.CLOSE);
    }

    /**
     * Builds a quadratic segment with ctrl1 as its single control point and dest as its end; its
     * start comes from whichever segment precedes it at conversion.
     */
    public static PdfPathSegment curveTo(PdfPoint ctrl1, PdfPoint dest) {
        return new PdfPathSegment(PdfPathAction.CURVE, ctrl1, dest);
    }

    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();

        // Output is the prefix text, then each point formatted with its x and y in stored order,
        // then the action's name.
        retval.append(STRINGS[5]);
        for (PdfPoint p : getPoints()) {
            retval.append(String.format(STRINGS[4], p.getX(), p.getY()));
        }

        retval.append(getAction());

        return retval.toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Not equal when the cast helper yields null. Otherwise two segments are equal only if
        // they have the same action, the same point count and the same coordinates position by
        // position, compared exactly as doubles.
        final PdfPathSegment other = (PdfPathSegment) com.ixleza.internals.reflection.TypeCasting.as(
                obj, PdfPathSegment.class);
        if (other == null) {
            return false;
        }
        if (other.getAction() != getAction()) {
            return false;
        }
        if (other.getPoints().size() != getPoints().size()) {
            return false;
        }

        for (int i = 0; i < getPoints().size(); i++) {
            if (other.getPoints().get(i).getX() != getPoints().get(i).getX()
                    || other.getPoints().get(i).getY() != getPoints().get(i)
                            .getY()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getAction().hashCode() * 31 + getPoints().hashCode();
    }

    /**
     * For start (0,0) and end (3,3), the result is (2,2).
     */
    private static PdfPoint twoThirdsPoint(PdfPoint start, PdfPoint end) {
        //Returns the point two thirds of the way from start to end; used to
        //turn the quadratic control point into the cubic control points.
        PdfPointLerp lerp = PdfPointLerp.lerp(start.getX(), start.getY(),
                end.getX(), end.getY(), 2.0 / 3);
        return new PdfPoint(lerp.getX(), lerp.getY());
    }

    /**
     * Converts the segment on its own except for CURVE, which reads previousSegment's end as its
     * start. A curve given null throws a NullPointerException, and a curve that follows a CLOSE
     * throws from getDestinationPoint.
     */
    public PdfPathOperation toPdfPathOperation(PdfPathSegment previousSegment) {
        switch (getAction()) {
        case MOVE:
            return PdfPathOperation.moveTo(getPoints().get(0));
        case LINE:
            return PdfPathOperation.lineTo(getPoints().get(0));
        case CURVE:
            // Raises the quadratic curve to a cubic one: with start (0,0), control (3,3) and end
            // (6,0), the cubic control points are (2,2) and (4,2), and the end stays (6,0).
            return PdfPathOperation.curveTo(
                    twoThirdsPoint(previousSegment.getDestinationPoint(),
                            getPoints().get(0)),
                    twoThirdsPoint(getPoints().get(1), getPoints().get(0)),
                    getPoints().get(1));
        case CLOSE:
            return PdfPathOperation.close();
        default:
            // Reached only for an action that no case handles; the action's name is appended to
            // the message.
            throw new PdfException(STRINGS[3] + getAction().toString());
        }
    }

    public PdfPathOperation toPdfPathOperation(PdfPathSegment previousSegment,
            PdfTransform transform) {
        switch (getAction()) {
        case MOVE:
            return PdfPathOperation.moveTo(transform
                    .transform(getPoints().get(0)));
        case LINE:
            return PdfPathOperation.lineTo(transform
                    .transform(getPoints().get(0)));
        // The cubic control points are computed from the untransformed points and only then mapped
        // through the transform.
        case CURVE:
            return PdfPathOperation.curveTo(
                    transform.transform(twoThirdsPoint(
                            previousSegment.getDestinationPoint(),
                            getPoints().get(0))),
                    transform.transform(twoThirdsPoint(getPoints().get(1),
                            getPoints().get(0))),
                    transform.transform(getPoints().get(1)));
        case CLOSE:
            return PdfPathOperation.close();
        default:
            throw new PdfException(STRINGS[2] + getAction().toString());
        }
    }

    /**
     * Adds one operation per segment to the path's own operation list and returns that same path.
     * Because previous starts as null, the first segment must not be a curve.
     */
    public static PdfPath appendToPdfPath(PdfPath path,
            Iterable<PdfPathSegment> segments) {

        PdfPathSegment previous = null;
        for (PdfPathSegment segment : segments) {
            path.getPathOperations()
                    .add(segment.toPdfPathOperation(previous));

            // Set after the add, so the next curve starts where this segment ended.
            previous = segment;
        }
        return path;
    }

    /**
     * Same walk as appendToPdfPath, but it maps each emitted point through transform and appends
     * to the given list, which it then returns.
     */
    public static ArrayList<PdfPathOperation> appendToPdfPathWithTransform(
            ArrayList<PdfPathOperation> path, PdfTransform transform,
            Iterable<PdfPathSegment> segments) {

        PdfPathSegment previous = null;
        for (PdfPathSegment segment : segments) {
            path.add(segment.toPdfPathOperation(previous, transform));
            previous = segment;
        }
        return path;
    }

    /**
     * Returns a new segment with each point mapped and keeps a curve in its quadratic form; CLOSE
     * has no points, so it returns the segment itself.
     */
    public PdfPathSegment transform(PdfTransform transform) {
        switch (getAction()) {
        case MOVE:
            return moveTo(transform.transform(getPoints().get(0)));
        case LINE:
            return lineTo(transform.transform(getPoints().get(0)));
        case CURVE:
            return curveTo(transform.transform(getPoints().get(0)),
                    transform.transform(getPoints().get(1)));
        case CLOSE:
            return this;
        default:
            throw new PdfException(STRINGS[1] + getAction().toString());
        }
    }
}
