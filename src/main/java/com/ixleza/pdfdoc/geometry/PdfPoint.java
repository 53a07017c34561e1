/*
 * A mutable x/y pair in PDF user space, compared by exact coordinate values; the copy constructor
 * and empty() give new, independent points.
 */
package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A point in PDF user space.
 */
public class PdfPoint implements Serializable {
	private static final long serialVersionUID = 1L;
	private double x;
	private double y;

	public PdfPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public PdfPoint(PdfPoint point) {
		this(point.getX(), point.getY());
	}

	public static PdfPoint empty() {
		return new PdfPoint(0.0, 0.0);
	}

	public final double getX() {
		return x;
	}

	public final void setX(double x) {
		this.x = x;
	}

	public final double getY() {
		return y;
	}

	public final void setY(double y) {
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PdfPoint))
			return false;
		PdfPoint other = (PdfPoint) obj;
		// Exact comparison with ==: points that differ only by rounding, such as 0.1 + 0.2 and
		// 0.3, are not equal.
		return other.x == x && other.y == y;
	}

	@Override
	public int hashCode() {
		// Mixes both coordinates, so (1, 2) and (2, 1) usually hash differently.
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
