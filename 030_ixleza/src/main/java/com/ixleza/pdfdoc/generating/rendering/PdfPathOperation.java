/*
 * Holds one path step as a PathAction plus its points. The static factories copy each given point
 * into a new PdfPoint before calling the private constructor, so later changes to the caller's
 * points do not reach the operation. curveTo stores two control points and then the destination,
 * moveTo and lineTo store one point, and close stores none. getDestinationPoint, toString and
 * equals all read this ordered point list.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a single path operation (move, line, curve or close) with its points.
 */
public class PdfPathOperation implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private PathAction action;
    private ArrayList<PdfPoint> points;
    
    /**
     * The varargs array is copied into a list sized to its length. For close there are no points,
     * so the list stays empty.
     */
    private PdfPathOperation(PathAction action, PdfPoint... points) {
        this.action = action;
        this.points = new ArrayList<PdfPoint>(points.length);
        for (PdfPoint p : points) {
            this.points.add(p);
        }
    }
    
    /**
     * Gets the points of this path operation.
     * @return the points used by the path operation.
     */
    public final List<PdfPoint> getPoints() {
        // Returns the internal list itself, so changes made through it alter this operation and
        // its equality.
        return points;
    }
    
    public final PathAction getAction() {
        return action;
    }
    
    public final PdfPoint getDestinationPoint() {
        // Index 2 is the destination that curveTo stores after the two control points. Every other
        // action reads index 0, so for close, with its empty list, get(0) throws
        // IndexOutOfBoundsException.
        if (action == PathAction.CURVE)
            return points.get(2);
        return points.get(0);
    }
    
    public static PdfPathOperation moveTo(PdfPoint p) {
        return new PdfPathOperation(PathAction.MOVE, new PdfPoint(p));
    }
    
    public static PdfPathOperation moveTo(double X, double Y) {
        return new PdfPathOperation(PathAction.MOVE, new PdfPoint(X, Y));
    }
    
    public static PdfPathOperation lineTo(PdfPoint p) {
        return new PdfPathOperation(PathAction.LINE, new PdfPoint(p));
    }
    
    public static PdfPathOperation lineTo(double X, double Y) {
        return new PdfPathOperation(PathAction.LINE, new PdfPoint(X, Y));
    }
    
    public static PdfPathOperation close() {
        return new PdfPathOperation(PathAction.CLOSE);
    }
    
    public static PdfPathOperation curveTo(PdfPoint c1, PdfPoint c2, PdfPoint destination) {
        return new PdfPathOperation(PathAction.CURVE, 
                new PdfPoint(c1), new PdfPoint(c2), new PdfPoint(destination));
    }
   
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text is the prefix, then each point's own text in stored order, then the enum name
        // of the action.
        sb.append(prefix);
        for (PdfPoint p : points) {
            sb.append(p.toString());
        }
        sb.append(action.name());
        return sb.toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof PdfPathOperation))
            return false;
        PdfPathOperation rhs = (PdfPathOperation) obj;

        if (action != rhs.action)
            return false;

        // Points are compared pairwise in order, so the same points in a different order are not
        // equal.
        if (points.size() != rhs.points.size())
            return false;
        for (int i = 0; i < points.size(); ++i) {
            if (!points.get(i).equals(rhs.points.get(i)))
                return false;
        }
        return true;
    }
    
    private static final String prefix;

    static {
        prefix = decode("");
    }

    // Strings are stored XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] digits = encoded.toCharArray();
        for (int i = 0; i < digits.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 6;
                    break;
            }
            digits[i] = (char) (digits[i] ^ key);
        }
        return new String(digits).intern();
    }
}
