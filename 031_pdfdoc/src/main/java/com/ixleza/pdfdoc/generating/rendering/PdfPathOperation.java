package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A single step of a path: a path action and the points it uses.
 */
public class PdfPathOperation implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Action of operation. */
	private PathAction action;

	/** Points involved in operation. */
	private final ArrayList<PdfPoint> points;

	/**
	 * Constructs a new path operation with specified parameters.
	 * 
	 * @param action
	 *            The action for the path operation.
	 * @param pointIn
	 *            The ordered list of points to be used in the path operation.
	 */
	private PdfPathOperation(PathAction action, PdfPoint... pointIn) {
		this.action = action;

		points = new ArrayList<PdfPoint>(pointIn.length);

		for (PdfPoint p : pointIn) {
			points.add(p);
		}
	}

	/**
	 * Gets the list of points used in the path operation.
	 * 
	 * @return The ordered list of points used to perform the path.
	 */
	public final List<PdfPoint> getPoints() {
		return points;
	}

	/**
	 * Gets the path action performed to manipulate the path.
	 * 
	 * @return The path action enumerator.
	 */
	public final PathAction getAction() {
		return action;
	}

	/**
	 * Get the destination point that this path segment is drawn to.
	 * 
	 * @return The destination point of this path segment.
	 */
	public final PdfPoint getDestinationPoint() {
		if (action == PathAction.CURVE) {
			return points.get(2);
		} else {
			return points.get(0);
		}
	}

	/**
	 * Creates a new path operation that moves the current point position to a new absolute coordinate.
	 * 
	 * @param point
	 *            The point to move the path position to.
	 * @return A new path operation with specified parameters.
	 */
	public static PdfPathOperation moveTo(PdfPoint point) {
		return new PdfPathOperation(PathAction.MOVE, new PdfPoint(point));
	}

	/**
	 * Creates a new path operation that moves the current point position to a new absolute coordinate.
	 * 
	 * @param x
	 *            The x ordinate to move the path position to.
	 * @param y
	 *            The y ordinate to move the path position to.
	 * @return A new path operation with specified parameters.
	 */
	public static PdfPathOperation moveTo(double x, double y) {
		return new PdfPathOperation(PathAction.MOVE, new PdfPoint(x, y));
	}

	/**
	 * Creates a new path operation that draws a line from the current position to the given destination point, and moves
	 * the internal current position to the destination point.
	 * 
	 * @param destination
	 *            The destination point for the new path operation.
	 * @return A new path operation with specified parameters.
	 */
	public static PdfPathOperation lineTo(PdfPoint destination) {
		return new PdfPathOperation(PathAction.LINE, new PdfPoint(destination));
	}

	/**
	 * Creates a new path operation that draws a line from the current position to the given destination point, and moves
	 * the internal current position to the destination point.
	 * 
	 * @param x
	 *            The x ordinate to draw the line to.
	 * @param y
	 *            The y ordinate to draw the line to.
	 * @return A new path operation with specified parameters.
	 */
	public static PdfPathOperation lineTo(double x, double y) {
		return new PdfPathOperation(PathAction.LINE, new PdfPoint(x, y));
	}

	/**
	 * Creates a new path operation that closes the current path.
	 * 
	 * @return A new path operation that performs a closing action.
	 */
	public static PdfPathOperation close() {
		return new PdfPathOperation(PathAction.CLOSE);
	}

	/**
	 * Creates a new path operation that draws a Bezier curve.
	 * 
	 * The curve extends from the current point to destination, using control points control1 and control2. The new
	 * current point is destination.
	 * 
	 * @param control1
	 *            The coordinate for control point 1.
	 * @param control2
	 *            The coordinate for control point 2.
	 * @param destination
	 *            The point to curve to.
	 * @return A new path operation with specified parameters.
	 */
	public static PdfPathOperation curveTo(PdfPoint control1, PdfPoint control2, PdfPoint destination) {
		return new PdfPathOperation(PathAction.CURVE, new PdfPoint(control1), new PdfPoint(control2), new PdfPoint(
				destination));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append(strings);

		for (PdfPoint p : points) {
			sb.append(p.toString());
		}

		sb.append(action.name());

		return sb.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof PdfPathOperation)) {
			return false;
		}

		PdfPathOperation oPPO = (PdfPathOperation) obj;

		/*
		 * Action attribute.
		 */
		if (this.action != oPPO.action) {
			return false;
		}

		/*
		 * Points attribute.
		 */
		if (this.points.size() != oPPO.points.size()) {
			return false;
		}

		for (int i = 0; i < this.points.size(); i++) {
			if (this.points.get(i).equals(oPPO.points.get(i)) != true) {
				return false;
			}
		}

		/*
		 * All attributes match.
		 */
		return true;
	}

	private static final String strings;

	// Decodes the XOR-obfuscated string.
	static {
		char[] data = "".toCharArray();

		for (int i = 0; i < data.length; i++) {
			int c;
			switch (i % 5) {
			case 0:
				c = 23;
				break;
			case 1:
				c = 119;
				break;
			case 2:
				c = 86;
				break;
			case 3:
				c = 2;
				break;
			default:
				c = 60;
				break;
			}
			data[i] = (char) (data[i] ^ c);
		}

		strings = new String(data).intern();
	}

}
