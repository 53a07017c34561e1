package com.ixleza.pdfdoc.geometry;

import java.util.ArrayList;

/**
 * A list of quadrilaterals, read from and written to a PDF QuadPoints array.
 */
public class PdfQuadrilateralCollection extends ArrayList<PdfQuadrilateral> {
	private static final long serialVersionUID = 1L;

	/** Replaces the content with the quadrilaterals of a QuadPoints array (8 numbers each). */
	public final void populate(double[] quadPoints) {
		clear();
		if (quadPoints == null)
			return;
		// Trailing numbers short of a full quadrilateral are dropped: 20 numbers give two
		// quadrilaterals, and the last four are lost.
		for (int i = 0; i + 7 < quadPoints.length; i += 8) {
			add(new PdfQuadrilateral(new PdfPoint(quadPoints[i], quadPoints[i + 1]), new PdfPoint(quadPoints[i + 2], quadPoints[i + 3]),
					new PdfPoint(quadPoints[i + 4], quadPoints[i + 5]), new PdfPoint(quadPoints[i + 6], quadPoints[i + 7])));
		}
	}

	/** The QuadPoints array of these quadrilaterals, or null when there are none. */
	public final double[] toDoubleArray() {
		// Null, not an empty array, stands for no quadrilaterals.
		if (isEmpty())
			return null;
		double[] result = new double[size() * 8];
		int n = 0;
		for (PdfQuadrilateral quad : this) {
			// Points go out in index order, which is the inverse of populate.
			for (int i = 0; i < 4; i++) {
				result[n++] = quad.getPoint(i).getX();
				result[n++] = quad.getPoint(i).getY();
			}
		}
		return result;
	}
}
