/*
 * Draws a circular arc as one stroked path. render turns the sweep into a positive angle, builds
 * the path with arcPath, and strokes it with a new line style in the colour between the surface's
 * begin and end. arcPath is package-visible and is also used by PdfCircle.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroked circular arc, drawn counter-clockwise from a start angle to an end angle (degrees).
 */
public class PdfArc implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	private final PdfPoint center;
	private final double radius;
	private final double startAngle;
	private final double endAngle;
	private final PdfColor color;
	private final double lineWidth;

	public PdfArc(PdfPoint center, double radius, double startAngle, double endAngle, PdfColor color, double lineWidth) {
		this.center = center;
		this.radius = radius;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		this.color = color;
		this.lineWidth = lineWidth;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String value) {
		name = value;
	}

	@Override
	public void render(PdfPageRenderer renderer) {
		// An end angle at or before the start wraps by whole turns. So 350 to 10 sweeps 20
		// degrees, and equal angles sweep a full 360.
		double sweep = endAngle - startAngle;
		while (sweep <= 0)
			sweep += 360.0;
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addPath(arcPath(center, radius, startAngle, sweep));
		surface.stroke(new PdfLineStyle(lineWidth), color);
		surface.end();
	}

	/** The Bézier curves of an arc, in pieces of at most 90 degrees, starting with a move to its start. */
	static List<PdfPathOperation> arcPath(PdfPoint center, double radius, double startAngle, double sweep) {
		List<PdfPathOperation> path = new ArrayList<PdfPathOperation>();
		// The small epsilon stops rounding error from turning an exact multiple of 90 into an
		// extra piece. For example, 360 gives 4 pieces and 200 gives 3 pieces of about 66.7
		// degrees.
		int pieces = (int) Math.ceil(sweep / 90.0 - 1e-9);
		double step = Math.toRadians(sweep / pieces);
		// The control-handle length for a unit circle over this step is 4/3 times tan(step/4); for
		// a 90 degree piece it is about 0.5523.
		double k = 4.0 / 3.0 * Math.tan(step / 4.0);
		double a = Math.toRadians(startAngle);
		path.add(PdfPathOperation.moveTo(pointAt(center, radius, a)));
		for (int i = 0; i < pieces; i++) {
			double b = a + step;
			// The control points lie on the tangents at both ends, each k times the radius away:
			// c1 leads out of point a counter-clockwise, and c2 comes back into point b from the
			// clockwise side.
			PdfPoint c1 = new PdfPoint(center.getX() + radius * (Math.cos(a) - k * Math.sin(a)), center.getY() + radius * (Math.sin(a) + k * Math.cos(a)));
			PdfPoint c2 = new PdfPoint(center.getX() + radius * (Math.cos(b) + k * Math.sin(b)), center.getY() + radius * (Math.sin(b) - k * Math.cos(b)));
			path.add(PdfPathOperation.curveTo(c1, c2, pointAt(center, radius, b)));
			a = b;
		}
		return path;
	}

	private static PdfPoint pointAt(PdfPoint center, double radius, double angle) {
		return new PdfPoint(center.getX() + radius * Math.cos(angle), center.getY() + radius * Math.sin(angle));
	}
}
