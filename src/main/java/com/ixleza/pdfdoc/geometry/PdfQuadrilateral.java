package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * Four points in PDF user space, in QuadPoints order: x1 y1 x2 y2 x3 y3 x4 y4.
 */
public class PdfQuadrilateral implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Always holds four points, indexed 0 to 3 in QuadPoints order. Any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private final PdfPoint[] points;

	public PdfQuadrilateral(PdfPoint p1, PdfPoint p2, PdfPoint p3, PdfPoint p4) {
		points = new PdfPoint[] { p1, p2, p3, p4 };
	}

	/** The quadrilateral of a rectangle: upper left, upper right, lower left, lower right. */
	public PdfQuadrilateral(PdfBounds bounds) {
		// Bounds (0, 0, 10, 5) give the points (0, 5), (10, 5), (0, 0), (10, 0).
		this(new PdfPoint(bounds.getLeft(), bounds.getTop()), new PdfPoint(bounds.getRight(), bounds.getTop()),
				new PdfPoint(bounds.getLeft(), bounds.getBottom()), new PdfPoint(bounds.getRight(), bounds.getBottom()));
	}

	public final PdfPoint getPoint(int index) {
		return points[index];
	}

	/** The lowest x and y of this quadrilateral and the given point. */
	public final PdfPoint lowerBound(PdfPoint start) {
		// The start point is the seed. Passing the previous result folds many quadrilaterals into
		// one box; passing the first point bounds this one alone.
		double x = start.getX();
		double y = start.getY();
		for (PdfPoint p : points) {
			x = Math.min(x, p.getX());
			y = Math.min(y, p.getY());
		}
		return new PdfPoint(x, y);
	}

	/** The highest x and y of this quadrilateral and the given point. */
	public final PdfPoint upperBound(PdfPoint start) {
		double x = start.getX();
		double y = start.getY();
		for (PdfPoint p : points) {
			x = Math.max(x, p.getX());
			y = Math.max(y, p.getY());
		}
		return new PdfPoint(x, y);
	}
}
