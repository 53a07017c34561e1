package com.ixleza.pdfdoc.geometry;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PdfPathSegment implements Serializable {
    private static final long serialVersionUID = 1L;



        /** 
	 Constructs a new PdfPathSegment
	 
	 @param action A PdfPathAction
	 @param points One or more PdfPoints that define this segment.
		*/
        private PdfPathSegment(PdfPathAction action, PdfPoint...points)
        {
            setAction(action);
            setPoints( new ArrayList<PdfPoint>(points.length) );
            for (PdfPoint point : points) {
                getPoints().add(point);
            }
        }

        private List<PdfPoint> points;
        /** 
	 Gets the collection of PdfPoints that define this segment 
		*/
        public final List<PdfPoint> getPoints()
        {
            return points;
        }

		private final void setPoints(List<PdfPoint> value)
        {
            points = value;
        }

        private PdfPathAction action;
        /** 
	 Gets the action that is performed by this segment 
		*/
        public final PdfPathAction getAction()
        {
            return action;
        }

		private final void setAction(PdfPathAction value)
        {
            action = value;
        }

        /** 
	 Get a PdfPoint that corresponds to whatever point this segment takes the path to.  Note that for
	 Close actions, a PdfException is thrown.
	 
	 @return A PdfPoint
		*/
        public PdfPoint getDestinationPoint()
        {
            if (getAction() == PdfPathAction.CURVE)
                return getPoints().get(1);
            else if (getAction() == PdfPathAction.LINE || getAction() == PdfPathAction.MOVE)
                return getPoints().get(0);
            throw new PdfException(strings[1]);
        }

        /** 
	 Create a new PdfPathSegment that performs a move action.
	 
	 @param p A PdfPoint
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment moveTo(PdfPoint p)
        {
            return new PdfPathSegment(PdfPathAction.MOVE, p);
        }

        /**  
	 Create a new PdfPathSegment that performs a move action.
	 
	 @param x The X value of the new location
	 @param y the Y value of the new location
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment moveTo(double x, double y)
        {
            return new PdfPathSegment(PdfPathAction.MOVE, new PdfPoint(x, y));
        }

        /** 
	 Create a new PdfPathSegment that performs a line action
	 
	 @param p A PdfPoint
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment lineTo(PdfPoint p)
        {
            return new PdfPathSegment(PdfPathAction.LINE, p);
        }

        /**  
	 Create a new PdfPathSegment that performs a line action
	 
	 @param x The X value at the end of the line
	 @param y The Y value at the end of the line
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment lineTo(double x, double y)
        {
            return new PdfPathSegment(PdfPathAction.LINE, new PdfPoint(x, y));
        }

        /** 
	 Create a PdfPathSegment that performs a close action
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment close()
        {
            return new PdfPathSegment(PdfPathAction.CLOSE);
        }

        /** 
	 Create a PdfPathSegment that performs a curve action
	 
	 @param endPoint The PdfPoint at the end of this curve
	 @param endControlPoint A PdfPoint that is a control point at the end of the curve
	 @return A PdfPathSegment
		*/
        public static PdfPathSegment curveTo(PdfPoint endPoint, PdfPoint endControlPoint)
        {
            return new PdfPathSegment(PdfPathAction.CURVE, endPoint, endControlPoint);
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(strings[2]);
            for (PdfPoint p : getPoints()) {
                sb.append(String.format(strings[3], p.getX(), p.getY()));
            }
            sb.append(getAction());
            return sb.toString();
        }

        @Override
        public boolean equals(Object obj)
        {
            PdfPathSegment pths = (PdfPathSegment) ReflectionUtil.as(obj, PdfPathSegment.class);
            return pths == null || pths.getAction() != getAction() || pths.getPoints().size() != getPoints().size()
                || !pointsAreEqual( pths.getPoints(), getPoints()) ? false : true;
        }

        @Override
        public int hashCode()
        {
            return getAction().hashCode() * 31 + getPoints().hashCode();
        }

        private static boolean pointsAreEqual(List<PdfPoint> left, List<PdfPoint> right)
        {
            for (int i = 0; i < left.size(); ++i) {
                if (left.get(i).getX() != right.get(i).getX()
                    || left.get(i).getY() != right.get(i).getY())
                    return false;
            }
            return true;
        }

        /** 
	 Creates a control point for a Bezier spline by interpolating two thirds of the way
	 from p1 to cp.  Used for converting PdfPathSegments to PdfPathOperations.
	 
	 @param p1 first point
	 @param cp second point
	 @return  A PdfPoint 
		*/
        private static PdfPoint controlPoint(PdfPoint p1, PdfPoint cp)
        {
            DoublePoint pt = DoublePoint.lerp(p1.getX(), p1.getY(), cp.getX(), cp.getY(), 2.0 / 3);
            return new PdfPoint(pt.getX(), pt.getY());
        }

        /** 
	 Converts a PdfPathSegment.
	 
	 @param prevSegment - The previous segment
	 @return A PdfPathOperation that maps to the PdfPathSegment the method was called from.
		*/
        public PdfPathOperation toPdfPathOperation(PdfPathSegment prevSegment)
        {
            switch (getAction()) {
                case CLOSE:
                    return PdfPathOperation.close();
                case CURVE:	
                {
                    PdfPoint cp1 = controlPoint(prevSegment.getDestinationPoint(), getPoints().get(0));
                    PdfPoint cp2 = controlPoint(getPoints().get(1), getPoints().get(0));
                    return PdfPathOperation.curveTo(cp1, cp2, getPoints().get(1));
                }
                case LINE:
                    return PdfPathOperation.lineTo(getPoints().get(0));
                case MOVE:
                    return PdfPathOperation.moveTo(getPoints().get(0));
            }
            throw new PdfException(strings[4] + getAction().toString());
        }

        /** 
	 Converts a PdfPathSegment with a transform.
	 
	 @param prevSegment - The previous segment
	 @param trans - A PdfTransform
	 @return A PdfPathOperation
		*/
        public PdfPathOperation toPdfPathOperation(PdfPathSegment prevSegment, PdfTransform trans)
        {
            switch (getAction())
            {
                case CLOSE:
                    return PdfPathOperation.close();
                case CURVE:	
                {
                    PdfPoint cp1 = trans.transform(controlPoint(prevSegment.getDestinationPoint(), getPoints().get(0)));
                    PdfPoint cp2 = trans.transform(controlPoint(getPoints().get(1), getPoints().get(0)));
                    return PdfPathOperation.curveTo(cp1, cp2, trans.transform(getPoints().get(1)));
                }
                case LINE:
                    return PdfPathOperation.lineTo(trans.transform(getPoints().get(0)));
                case MOVE:
                    return PdfPathOperation.moveTo(trans.transform(getPoints().get(0)));
            }
            throw new PdfException(strings[5] + getAction().toString());
        }

        /** 
	 Append an Iterable of PdfPathSegments to an existing PdfPath object.
	 
	 @param path - A PdfPath
	 @param segs - An Iterable collection of PdfPathSegment objects
	 @return A PdfPath
		*/
        public static PdfPath appendToPdfPath(PdfPath path, Iterable<PdfPathSegment> segs)
        {
            PdfPathSegment prevSegment = null;
            for (PdfPathSegment seg : segs)
            {
                path.getPathOperations().add(seg.toPdfPathOperation(prevSegment));
                prevSegment = seg;
            }
            return path;	
        }
        /** 
	 Append an Iterable of PdfPathSegments to a collection of PdfPathOperations with a transform applied
	 to each PdfPathSegment.
	 
	 @param pathOps - A Collection of PdfPathOperations
	 @param trans - A PdfTransform
	 @param segs - An Iterable collection of PdfPathSegment objects
	 @return The pathOps collection
		*/
        public static ArrayList<PdfPathOperation> appendToPdfPathWithTransform(ArrayList<PdfPathOperation> pathOps,
            PdfTransform trans,
            Iterable<PdfPathSegment> segs)
        {
            PdfPathSegment prevSegment = null;
            for (PdfPathSegment seg : segs) 
            {
                pathOps.add(seg.toPdfPathOperation(prevSegment, trans));

                prevSegment = seg;
            }
            return pathOps;
        }
        /** 
	 Transform a PdfPathSegment using a PdfTransform object
	 
	 @param trans A PdfTransform object
	 @return A new PdfPathSegment that has been transformed, or this segment for Close actions.
		*/
        public PdfPathSegment transform(PdfTransform trans)
        {
            switch (getAction())
            {
                case MOVE:
                    return PdfPathSegment.moveTo(trans.transform(getPoints().get(0)));
                case LINE:
                    return PdfPathSegment.lineTo(trans.transform(getPoints().get(0)));
                case CURVE:
                    return PdfPathSegment.curveTo(trans.transform(getPoints().get(0)),
                            trans.transform(getPoints().get(1)));
                case CLOSE:
                    return this;
            }
            throw new PdfException(strings[0] + getAction().toString());
        }

        private static final String[] strings;

    static
    {
        String[] encoded = new String[] { "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR obfuscation applied to the message strings.
    private static String decode(String value)
    {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
