package com.ixleza.pdfdoc.geometry;

import java.io.Serializable;

/**
 * An affine transform in PDF matrix form [a b c d e f]: x' = a*x + c*y + e, y' = b*x + d*y + f.
 */
public class PdfTransform implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Always six values. getMatrix hands out this array itself, so writes to it change the
	 * transform.
	 */
	private final double[] matrix;

	public PdfTransform(double a, double b, double c, double d, double e, double f) {
		matrix = new double[] { a, b, c, d, e, f };
	}

	public PdfTransform(PdfTransform other) {
		// Cloned so the copy and the original can be concatenated independently.
		matrix = other.matrix.clone();
	}

	public static PdfTransform identity() {
		return new PdfTransform(1, 0, 0, 1, 0, 0);
	}

	public static PdfTransform translate(double dx, double dy) {
		return new PdfTransform(1, 0, 0, 1, dx, dy);
	}

	public static PdfTransform scale(double sx, double sy) {
		return new PdfTransform(sx, 0, 0, sy, 0, 0);
	}

	/** The six matrix values a, b, c, d, e, f; changing the array changes this transform. */
	public final double[] getMatrix() {
		return matrix;
	}

	/** Concatenates {@code next} to this transform, in place: this transform followed by {@code next}. */
	public final void concat(PdfTransform next) {
		// The product is built in full before it is copied in, because multiply reads this matrix
		// while computing it.
		System.arraycopy(multiply(next).matrix, 0, matrix, 0, 6);
	}

	public final boolean isInvertable() {
		// Only the linear part decides; translation never affects this. A tiny but non-zero
		// determinant still counts as invertable.
		return matrix[0] * matrix[3] - matrix[1] * matrix[2] != 0;
	}

	/** The transform that undoes this one; only for invertable transforms. */
	public final PdfTransform getInverse() {
		double[] m = matrix;
		// A zero determinant gives infinite or NaN values, not an exception. Example: translate(5,
		// 0) inverts to translate(-5, 0).
		double det = m[0] * m[3] - m[1] * m[2];
		return new PdfTransform(m[3] / det, -m[1] / det, -m[2] / det, m[0] / det, (m[2] * m[5] - m[3] * m[4]) / det, (m[1] * m[4] - m[0] * m[5]) / det);
	}

	/** This transform followed by {@code next}. */
	private PdfTransform multiply(PdfTransform next) {
		double[] m = matrix;
		double[] n = next.matrix;
		// Row-vector order: the point is multiplied by this, then by next. Example: translate(2,
		// 0) then scale(3, 1) gives a = 3 and e = 6, sending (1, 0) to (9, 0).
		return new PdfTransform(m[0] * n[0] + m[1] * n[2], m[0] * n[1] + m[1] * n[3], m[2] * n[0] + m[3] * n[2], m[2] * n[1] + m[3] * n[3],
				m[4] * n[0] + m[5] * n[2] + n[4], m[4] * n[1] + m[5] * n[3] + n[5]);
	}

	public final boolean isIdentity() {
		// Exact comparison, so a matrix with rounding left over from concatenation is not the
		// identity.
		return matrix[0] == 1 && matrix[1] == 0 && matrix[2] == 0 && matrix[3] == 1 && matrix[4] == 0 && matrix[5] == 0;
	}

	public final PdfPoint transform(PdfPoint point) {
		return new PdfPoint(matrix[0] * point.getX() + matrix[2] * point.getY() + matrix[4], matrix[1] * point.getX() + matrix[3] * point.getY() + matrix[5]);
	}

	@Override
	public String toString() {
		return matrix[0] + " " + matrix[1] + " " + matrix[2] + " " + matrix[3] + " " + matrix[4] + " " + matrix[5];
	}
}
