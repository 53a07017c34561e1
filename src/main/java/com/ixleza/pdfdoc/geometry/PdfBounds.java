package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * A rectangle in PDF user space, given by its lower left corner, width and height.
 */
public class PdfBounds implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Width and height may be negative. Then right and top lie left of and below the location, and
	 * lowerBound and upperBound sort the corners.
	 */
	private double left;
	private double bottom;
	private double width;
	private double height;

	public PdfBounds(double left, double bottom, double width, double height) {
		this.left = left;
		this.bottom = bottom;
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies the four numbers, so a later setter call on either bounds does not affect the other.
	 */
	public PdfBounds(PdfBounds bounds) {
		this(bounds.getLeft(), bounds.getBottom(), bounds.getWidth(), bounds.getHeight());
	}

	public PdfBounds(PdfPoint location, double width, double height) {
		this(location.getX(), location.getY(), width, height);
	}

	public static PdfBounds empty() {
		return new PdfBounds(0.0, 0.0, 0.0, 0.0);
	}

	public final double getLeft() {
		return left;
	}

	public final void setLeft(double left) {
		this.left = left;
	}

	public final double getBottom() {
		return bottom;
	}

	public final void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public final double getWidth() {
		return width;
	}

	public final void setWidth(double width) {
		this.width = width;
	}

	public final double getHeight() {
		return height;
	}

	public final void setHeight(double height) {
		this.height = height;
	}

	public final double getRight() {
		return left + width;
	}

	public final double getTop() {
		return bottom + height;
	}

	public final PdfPoint getLocation() {
		return new PdfPoint(left, bottom);
	}

	/** The lower left corner, whatever the sign of width and height. */
	public final PdfPoint lowerBound() {
		// Example: left 10 with width -4 gives right 6, so the lower x is 6.
		return new PdfPoint(Math.min(left, getRight()), Math.min(bottom, getTop()));
	}

	/** The upper right corner, whatever the sign of width and height. */
	public final PdfPoint upperBound() {
		return new PdfPoint(Math.max(left, getRight()), Math.max(bottom, getTop()));
	}

	public final boolean isEmpty() {
		// True only when both sizes are exactly zero, so a zero-width line with some height is not
		// empty.
		return width == 0.0 && height == 0.0;
	}

	/** The bounds as a PDF rectangle array: left, bottom, right, top. */
	public final double[] toArray() {
		// Right and top are computed here and not sorted, so a negative width gives right less
		// than left.
		return new double[] { left, bottom, getRight(), getTop() };
	}

	/** Whether the other bounds lie wholly within these (edges may touch). */
	public final boolean contains(PdfBounds other) {
		// Compares the raw edges, so it means containment only when both bounds have non-negative
		// width and height.
		return other.getLeft() >= getLeft() && other.getBottom() >= getBottom() && other.getRight() <= getRight()
				&& other.getTop() <= getTop();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PdfBounds))
			return false;
		PdfBounds other = (PdfBounds) obj;
		return other.left == left && other.bottom == bottom && other.width == width && other.height == height;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares.
		return ((Double.hashCode(left) * 31 + Double.hashCode(bottom)) * 31 + Double.hashCode(width)) * 31 + Double.hashCode(height);
	}

	@Override
	public String toString() {
		return "[" + left + ", " + bottom + ", " + width + ", " + height + "]";
	}
}
