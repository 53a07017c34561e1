/*
 * Describes one step of a drawing path, a move, line, curve or close, together with the points
 * that step needs. Only the static factories can build an instance, so each action always has its
 * matching number of points, and each incoming point is wrapped in a new PdfPoint.
 * getDestinationPoint gives the point where the step ends, and equals compares the action and the
 * points in order.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PdfPathOperation implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * MOVE and LINE hold one point, CURVE holds three (two control points, then the end point),
     * and CLOSE holds none.
     */
    private ArrayList<PdfPoint> points;
    private PathAction action;
    private static final String prefix;
    static {
        prefix = decode("");
    }
    // Each character is XOR-ed with a key that repeats every five characters.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ keyAt(i));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
    private static int keyAt(int x)
    { return (x%5)==0?41: (x%5)==1?83: (x%5)==2?94: (x%5)==3?2:114; }
    /**
     * Private, so the factories alone decide how many points go with each action.
     */
    private PdfPathOperation(PathAction action, PdfPoint... pointArray)
    {
        this.action = action;
        points = new ArrayList<PdfPoint>(pointArray.length);
        for (PdfPoint point : pointArray)
        {
            points.add(point);
        }
    }
    /**
     * Returns the stored list itself, not a copy.
     */
    public final List<PdfPoint> getPoints()
    {
        return points;
    }
    public final PathAction getAction()
    {
        return action;
    }
    public final PdfPoint getDestinationPoint()
    {
        // For a curve the end point comes last, at index 2; for a move or line it is the only
        // point. CLOSE holds no points, so get(0) throws for it.
        if (action == PathAction.CURVE)
        {
            return points.get(2);
        }

        return points.get(0);
    }        
    static public PdfPathOperation moveTo(PdfPoint point)
    {
        return new PdfPathOperation(PathAction.MOVE, 
                new PdfPoint(point));
    }
    static public PdfPathOperation moveTo(double x, double y)
    {
        return new PdfPathOperation(PathAction.MOVE, 
                new PdfPoint(x, y));
    }
    static public PdfPathOperation lineTo(PdfPoint point)
    {
        return new PdfPathOperation(PathAction.LINE, 
                new PdfPoint(point));
    }
    static public PdfPathOperation lineTo(double x, double y)
    {
        return new PdfPathOperation(PathAction.LINE, 
                new PdfPoint(x, y));
    }
    static public PdfPathOperation close()
    {
        return new PdfPathOperation(PathAction.CLOSE);
    }
    static public PdfPathOperation curveTo(PdfPoint control1, 
            PdfPoint control2, PdfPoint end)
    {
        return new PdfPathOperation(PathAction.CURVE, 
                new PdfPoint(control1), new PdfPoint(control2), new PdfPoint(end));
    }
    /**
     * The prefix, then each point's text in order, then the action's constant name, e.g. a curve
     * ends with CURVE.
     */
    @Override public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        for (PdfPoint point : points)
        {
            builder.append(point.toString());
        }
        builder.append(action.name());
        return builder.toString();
    }
    @Override
    public boolean equals(Object o)
    {
        if (o == null) 
        {
            return false;
        }
        
        // This check also covers null, so the earlier null check changes no result.
        if ((o instanceof PdfPathOperation) == false)
        {
            return false;
        }
        
        PdfPathOperation other =
                (PdfPathOperation)o;
        
        if (action != other.action)
        {
            return false;
        }
        
        if (points.size() != other.points.size())
        {
            return false;
        }
        
        // Order matters: the same points in another order make the operations unequal.
        for (int i = 0; i < points.size(); i++)
        {
            if (points.get(i).equals(other.points.get(i)) == false)
            {
                return false;
            }
        }
        
        return true;
    }
}
