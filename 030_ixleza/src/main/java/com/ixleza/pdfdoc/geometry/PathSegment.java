package com.ixleza.pdfdoc.geometry;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal public class PathSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Encoded message and format texts, decoded once when the class is loaded.
	 */
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Decodes a text by XOR-ing each character with a repeating five-value mask.
	 * @param encoded the encoded text
	 * @return the decoded, interned text
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 67;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 14;
					break;
				default:
					mask = 84;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	/**
	 * The points of this segment.
	 */
	private List<PdfPoint> points;

	/**
	 * The points of this segment.
	 */
	public final List<PdfPoint> getPoints() {
		return this.points;
	}

	private final void setPoints(List<PdfPoint> value) {
		this.points = value;
	}


	/**
	 * The action of this segment.
	 */
	private PathAction2 action;


	/**
	 * The action of this segment.
	 */
	public final PathAction2 getAction() {
		return this.action;
	}

	private final void setAction(PathAction2 value) {
		this.action = value;
	}


	/**
	 * Returns the destination point of this path segment; is Points[0] except
	 * for curves which use Points[1]. Any other action throws a PdfException.
	 * @return the destination point
	 */
	public PdfPoint getDestinationPoint() {
		if (this.getAction() == PathAction2.CURVE) { return this.getPoints().get(1); }
		if (this.getAction() == PathAction2.LINE || this.getAction() == PathAction2.MOVE) { return this.getPoints()
				.get(0); }

		throw new PdfException(STRINGS[0]);
	}

	/**
	 * Creates a segment with the given action and points.
	 * @param action action on the points
	 * @param points list of points
	 */
	private PathSegment(PathAction2 action, PdfPoint ... points) {
		this.setAction(action);
		this.setPoints(new ArrayList<PdfPoint>(points.length));
		for (PdfPoint p : points) {
			this.getPoints().add(p);
		}
	}

	/**
	 * Creates a move to segment
	 * @param point the destination point
	 * @return a path segment
	 */
	public static PathSegment moveTo(PdfPoint point) {
		return new PathSegment(PathAction2.MOVE, point);
	}

	/**
	 * Creates a move to segment
	 * @param x the x coordinate of the destination point
	 * @param y the y coordinate of the destination point
	 * @return a path segment
	 */
	public static PathSegment moveTo(double x, double y) {
		return new PathSegment(PathAction2.MOVE, new PdfPoint(x, y));
	}

	/**
	 * Creates a line to segment
	 * @param point the destination point
	 * @return a path segment
	 */
	public static PathSegment lineTo(PdfPoint point) {
		return new PathSegment(PathAction2.LINE, point);
	}

	/**
	 * Creates a line to segment
	 * @param x the x coordinate of the destination point
	 * @param y the y coordinate of the destination point
	 * @return a path segment
	 */
	public static PathSegment lineTo(double x, double y) {
		return new PathSegment(PathAction2.LINE, new PdfPoint(x, y));
	}

	/**
	 * Creates a closing segment. Not normally required but can be handy
	 * @return a path segment
	 */
	public static PathSegment close() {
		return new PathSegment(PathAction2.CLOSE);
	}

	/**
	 * Creates a quadratic curve to segment
	 * @param controlPoint the control point
	 * @param point the destination point
	 * @return a path segment
	 */
	public static PathSegment curveTo(PdfPoint controlPoint, PdfPoint point) {
		return new PathSegment(PathAction2.CURVE, controlPoint, point);
	}

	public String toString() {
		StringBuilder bldr = new StringBuilder();
		bldr.append(STRINGS[3]);
		for (PdfPoint pt : this.getPoints()) {
			bldr.append(String.format(STRINGS[2], pt.getX(), pt.getY()));
		}
		bldr.append(this.getAction());
		return bldr.toString();
	}

	public boolean equals(Object obj) {
		PathSegment other = (PathSegment) ReflectionUtil.as(obj, PathSegment.class);
		if (other == null) { return false; }
		if (other.getAction() != this.getAction()) { return false; }
		if (other.getPoints().size() != this.getPoints().size()) { return false; }
		for (int pointIndex = 0; pointIndex < this.getPoints().size(); pointIndex++) {
			if (!(other.getPoints().get(pointIndex).getX() == this.getPoints().get(pointIndex).getX()
					&& other.getPoints().get(pointIndex).getY() == this.getPoints().get(pointIndex).getY())) { return false; }
		}
		return true;
	}

	public int hashCode() {
		return this.getAction().hashCode() * 31 + this.getPoints().hashCode();
	}

	/**
	 * Calculates a control point for a cubic Bézier that emulates a quadratic Bézier
	 * @param startPoint the start point
	 * @param controlPoint the control point
	 * @return the control point for the cubic Bézier
	 */
	private static PdfPoint controlPoint(PdfPoint startPoint, PdfPoint controlPoint) {

		DoublePoint newControl = DoublePoint.lerp(startPoint.getX(), startPoint.getY(), controlPoint.getX(), controlPoint.getY(),
				(2.0 / 3.0));
		return new PdfPoint(newControl.getX(), newControl.getY());
	}

	/**
	 * Creates a PDF Path operation that is equivalent to this segment
	 * @param previousSegment The previous segment in the path
	 * @return the pdf document path operation
	 */
	public PdfPathOperation toPdfPathOperation(PathSegment previousSegment) {
		switch (this.getAction()) {
			case MOVE:
				return PdfPathOperation.moveTo(this.getPoints().get(0));
			case LINE:
				return PdfPathOperation.lineTo(this.getPoints().get(0));
			case CLOSE:
				return PdfPathOperation.close();
			case CURVE:
				PdfPoint startPoint = previousSegment.getDestinationPoint();
				PdfPoint controlPoint = this.getPoints().get(0);
				PdfPoint endPoint = this.getPoints().get(1);

				PdfPoint controlPoint1 = PathSegment.controlPoint(startPoint, controlPoint);
				PdfPoint controlPoint2 = PathSegment.controlPoint(endPoint, controlPoint);

				return PdfPathOperation.curveTo(controlPoint1, controlPoint2, endPoint);
			default:
				throw new PdfException(STRINGS[1] + this.getAction().toString());
		}
	}

	/**
	 * Creates a PDF Path operation that is equivalent to this segment and transforms as it does so
	 * @param previousSegment The previous segment in the path
	 * @param transform The transform to apply during the creation of the path operation
	 * @return the pdf document path operation
	 */

	public PdfPathOperation toPdfPathOperation(PathSegment previousSegment, PdfTransform transform) {
		switch (this.getAction()) {
			case MOVE:
				return PdfPathOperation.moveTo(transform.transform(this.getPoints().get(0)));
			case LINE:
				return PdfPathOperation.lineTo(transform.transform(this.getPoints().get(0)));
			case CLOSE:
				return PdfPathOperation.close();
			case CURVE:
				PdfPoint startPoint = previousSegment.getDestinationPoint();
				PdfPoint controlPoint = this.getPoints().get(0);
				PdfPoint endPoint = this.getPoints().get(1);

				PdfPoint controlPoint1 = PathSegment.controlPoint(startPoint, controlPoint);
				PdfPoint controlPoint2 = PathSegment.controlPoint(endPoint, controlPoint);
				PdfPoint tfEndPoint = transform.transform(endPoint);

				return PdfPathOperation.curveTo(transform.transform(controlPoint1), transform.transform(controlPoint2),
						tfEndPoint);
			default:
				throw new PdfException(STRINGS[4] + this.getAction().toString());
		}
	}

	/**
	 * Converts a sequence of contiguous path segments into PDF path operations and adds the result to the specified path
	 * @param operations The path whose operations are added to
	 * @param segments The sequence of path segments to convert to path operations
	 * @return The path which was specified in operations
	 */
	public static PdfPath appendToPdfPath(PdfPath operations, Iterable<PathSegment> segments) {
		PathSegment previousSegment = null;
		for (PathSegment segment : segments) {
			operations.getPathOperations().add(segment.toPdfPathOperation(previousSegment));
			previousSegment = segment;
		}
		return operations;
	} // Append

	public static ArrayList<PdfPathOperation> appendToPdfPathWithTransform(ArrayList<PdfPathOperation> operations, PdfTransform transform, Iterable<PathSegment> segments) {
		PathSegment previousSegment = null;
		for (PathSegment segment : segments) {
			operations.add(segment.toPdfPathOperation(previousSegment, transform));
			previousSegment = segment;
		}
		return operations;
	}

	public PathSegment transform(PdfTransform transform) {
		switch (this.getAction()) {
			case MOVE:
				return moveTo(transform.transform(this.getPoints().get(0)));
			case LINE:
				return lineTo(transform.transform(this.getPoints().get(0)));
			case CLOSE:
				return this;
			case CURVE:
				return curveTo(transform.transform(this.getPoints().get(0)), transform.transform(this.getPoints().get(1)));
			default:
				throw new PdfException(STRINGS[5] + this.getAction().toString());
		}
	}// Transform
}
