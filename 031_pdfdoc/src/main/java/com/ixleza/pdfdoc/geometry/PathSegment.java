/*
 * Models one step of a vector path as an action plus its points, and turns sequences of such steps
 * into PDF path operations. The static factories fix how many points each action carries, and
 * getDestinationPoint reports where the pen ends after a step. A curve stores one control point
 * and its end point; converting it to a PDF cubic also needs the previous segment's end, so the
 * append methods walk the segments in order and hand each one its predecessor. Segments can also
 * be mapped through a PdfTransform, either before conversion (transform) or during it.
 */
package com.ixleza.pdfdoc.geometry;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.generating.rendering.PathAction;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.shapes.PdfPath;
import com.ixleza.products.AtalaInternal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@AtalaInternal
public class PathSegment implements Serializable {
	private static final long								serialVersionUID	= 1L;
	/**
	 * Decides how many entries points holds and how toPdfPathOperation reads them.
	 */
	private PathAction										action;
	/**
	 * One point for MOVE and LINE, two for CURVE (control point, then end point), none for CLOSE,
	 * as the factories build them.
	 */
	private List<PdfPoint>									points;
	private static final String[]		messages;

	static {
		// Decodes the message table when the class is loaded.
		String[] decoded = new String[6];
		String encoded = "";
		// Starting at -1 routes the first pass to the default branch, which fills entry 0 and
		// selects entry 1; each later pass fills the next entry until step 4 fills entry 5 and
		// leaves the outer loop.
		int step = -1;
		String[] target = decoded;
		int index = 0;
		decoding: for (;;) {
			char [] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			boolean done = false;
			for (;;) {
				if (!done) {
					char c = chars[position];
					char key = ' ';
					// The XOR key repeats every five characters, chosen by position modulo 5.
					switch (position % 5) {
					case 0:
						key = 54;
						break;
					case 1:
						key = 27;
						break;
					case 2:
						key = 27;
						break;
					case 3:
						key = 52;
						break;
					default:
						key = 26;
					}
					c = (char) (c ^ key);
					chars[position] = c;
					position += 1;
					done = (length == position);
					continue;
				}
				String value = (new String(chars)).intern();
				switch (step) {
				case 0:
					target[index] = value;
					target = decoded;
					index = 2;
					encoded = "";
					step = 1;
					break;
				case 1:
					target[index] = value;
					target = decoded;
					index = 3;
					encoded = "";
					step = 2;
					break;
				case 2:
					target[index] = value;
					target = decoded;
					index = 4;
					encoded = "";
					step = 3;
					break;
				case 3:
					target[index] = value;
					target = decoded;
					index = 5;
					encoded = "";
					step = 4;
					break;
				case 4:
					target[index] = value;
					break decoding;
				default:
					target[index] = value;
					target = decoded;
					index = 1;
					encoded = "";
					step = 0;
					break;
				}
				break;
			}
		}
		messages = decoded;
	}

	/**
	 * Copies the varargs into a new list sized to them, so later changes to the caller's array do
	 * not reach this segment.
	 */
	private PathSegment(PathAction action, PdfPoint... points) {
		this.setAction(action);
		this.setPoints(new ArrayList<PdfPoint>(points.length));

		for (PdfPoint point : points)
			this.getPoints().add(point);
	}

	/**
	 * Returns the stored list itself, so adding or removing points changes this segment's
	 * equality, hash and conversion.
	 */
	public final List<PdfPoint> getPoints() {
		return this.points;
	}

	final private void setPoints(List<PdfPoint> points) {
		this.points = points;
	}

	public final PathAction getAction() {
		return this.action;
	}

	final private void setAction(PathAction action) {
		this.action = action;
	}

	/**
	 * A curve ends at its second point, move and line at their only point; CLOSE has no point of
	 * its own, so asking it for a destination throws PdfException.
	 */
	public PdfPoint getDestinationPoint() {
		if (this.getAction() == PathAction.CURVE)
			return this.getPoints().get(1);
		else if (this.getAction() == PathAction.LINE || this.getAction() == PathAction.MOVE)
			return this.getPoints().get(0);
		else
			throw new PdfException(messages[2]);
	}

	public static PathSegment moveTo(PdfPoint point) {
		return new PathSegment(PathAction.MOVE, point);
	}

	public static PathSegment moveTo(double x, double y) {
		return new PathSegment(PathAction.MOVE, new PdfPoint(x, y));
	}

	public static PathSegment lineTo(PdfPoint point) {
		return new PathSegment(PathAction.LINE, point);
	}

	public static PathSegment lineTo(double x, double y) {
		return new PathSegment(PathAction.LINE, new PdfPoint(x, y));
	}

	public static PathSegment close() {
		return new PathSegment(PathAction.CLOSE);
	}

	/**
	 * Takes no start point; the start comes from the preceding segment when the curve is
	 * converted.
	 */
	public static PathSegment curveTo(PdfPoint controlPoint1, PdfPoint controlPoint2) {
		return new PathSegment(PathAction.CURVE, controlPoint1, controlPoint2);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(messages[4]);

		for (PdfPoint point : this.getPoints())
			sb.append(String.format(messages[3], point.getX(), point.getY()));

		sb.append(this.getAction());

		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		PathSegment other = (PathSegment) ReflectionUtil.as(obj, PathSegment.class);

		if (other == null || other.getAction() != this.getAction() || other.getPoints().size() != this.getPoints().size())
			return false;

		for (int i = 0; i < this.getPoints().size(); i++) {
			if (other.getPoints().get(i).getX() != this.getPoints().get(i).getX() || other.getPoints().get(i).getY() != this.getPoints().get(i).getY())
				return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return this.getAction().hashCode() * 31 + this.getPoints().hashCode();
	}

	/**
	 * Interpolates between the two points with the fraction 2/3, as the conversion of a
	 * single-control curve into the two control points of a PDF cubic requires.
	 */
	private static PdfPoint lerpPoint(PdfPoint point1, PdfPoint point2) {
		DoublePoint v = DoublePoint.lerp(point1.getX(), point1.getY(), point2.getX(), point2.getY(), 2.0 / 3.0);
		return new PdfPoint(v.getX(), v.getY());
	}

	/**
	 * previousInPath is read only for CURVE, and then it must be non-null and not a CLOSE segment,
	 * because its destination point is where the curve starts.
	 */
	public PdfPathOperation toPdfPathOperation(PathSegment previousInPath) {
		switch (this.getAction()) {
		case MOVE:
			return PdfPathOperation.moveTo(this.getPoints().get(0));

		case LINE:
			return PdfPathOperation.lineTo(this.getPoints().get(0));

		case CURVE:
			// The first cubic control point is taken from the previous destination toward the
			// stored control point, the second from the curve's end toward the same control point.
			return PdfPathOperation.curveTo(PathSegment.lerpPoint(previousInPath.getDestinationPoint(), this.getPoints().get(0)), PathSegment.lerpPoint(this.getPoints().get(1), this.getPoints().get(0)),
					this.getPoints().get(1));

		case CLOSE:
			return PdfPathOperation.close();
		}

		// Reached only for an action none of the cases above handles.
		throw new PdfException(messages[0] + this.getAction().toString());
	}

	/**
	 * Same conversion, but the 2/3 interpolation is done on untransformed points and each
	 * resulting point is transformed afterwards.
	 */
	public PdfPathOperation toPdfPathOperation(PathSegment previousInPath, PdfTransform transformation) {
		switch (this.getAction()) {
		case MOVE:
			return PdfPathOperation.moveTo(transformation.transform(this.getPoints().get(0)));

		case LINE:
			return PdfPathOperation.lineTo(transformation.transform(this.getPoints().get(0)));

		case CURVE:
			return PdfPathOperation.curveTo(transformation.transform(PathSegment.lerpPoint(previousInPath.getDestinationPoint(), this.getPoints().get(0))),
					transformation.transform(PathSegment.lerpPoint(this.getPoints().get(1), this.getPoints().get(0))), transformation.transform(this.getPoints().get(1)));

		case CLOSE:
			return PdfPathOperation.close();
		}

		throw new PdfException(messages[1] + this.getAction().toString());
	}

	/**
	 * Each segment is converted with its predecessor, so the iteration order is the drawing order,
	 * and a CURVE may not come first or directly after CLOSE; operations go into the given path's
	 * own list, and that same path is returned.
	 */
	public static PdfPath appendToPdfPath(PdfPath path, Iterable<PathSegment> segments) {

		PathSegment previous = null;
		for (PathSegment segment : segments) {
			path.getPathOperations().add(segment.toPdfPathOperation(previous));
			previous = segment;
		}

		return path;
	}

	/**
	 * Same walk as appendToPdfPath, adding transformed operations to the given list and returning
	 * that list.
	 */
	public static ArrayList<PdfPathOperation> appendToPdfPathWithTransform(ArrayList<PdfPathOperation> operations, PdfTransform transformation, Iterable<PathSegment> segments) {

		PathSegment previous = null;
		for (PathSegment segment : segments) {
			operations.add(segment.toPdfPathOperation(previous, transformation));
			previous = segment;
		}

		return operations;

	}

	/**
	 * Builds a new segment from transformed points; CLOSE carries no points, so it is returned
	 * unchanged.
	 */
	public PathSegment transform(PdfTransform transformation) {
		switch (this.getAction()) {
		case MOVE:
			return PathSegment.moveTo(transformation.transform(this.getPoints().get(0)));

		case LINE:
			return PathSegment.lineTo(transformation.transform(this.getPoints().get(0)));

		case CURVE:
			return PathSegment.curveTo(transformation.transform(this.getPoints().get(0)), transformation.transform(this.getPoints().get(1)));

		case CLOSE:
			return this;
		}

		throw new PdfException(messages[5] + this.getAction().toString());
	}
}
