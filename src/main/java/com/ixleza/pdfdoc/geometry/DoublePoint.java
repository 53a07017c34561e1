package com.ixleza.pdfdoc.geometry;

/**
 * A pair of doubles, used for interpolating between points.
 */
public class DoublePoint {
	private final double x;
	private final double y;

	public DoublePoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/** The point the fraction t of the way from (x1, y1) to (x2, y2). */
	public static DoublePoint lerp(double x1, double y1, double x2, double y2, double t) {
		// t is not clamped: 0 gives the first point, 1 the second, and values outside extrapolate.
		// For example, t = 0.5 between (0, 0) and (4, 2) gives (2, 1).
		return new DoublePoint(x1 + (x2 - x1) * t, y1 + (y2 - y1) * t);
	}

	public final double getX() {
		return x;
	}

	public final double getY() {
		return y;
	}
}
