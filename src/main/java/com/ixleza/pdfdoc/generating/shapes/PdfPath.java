/*
 * Collects move, line, curve and close operations in a live list and fills them with one colour.
 * getPathOperations returns that list itself, so callers may edit it. getBounds measures every
 * stored point, and render hands the whole list to the drawing surface in insertion order.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A path filled with one colour (non-zero winding rule).
 */
public class PdfPath implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	private final List<PdfPathOperation> pathOperations = new ArrayList<PdfPathOperation>();
	private PdfColor fillColor;

	public PdfPath(PdfColor fillColor) {
		this.fillColor = fillColor;
	}

	public final List<PdfPathOperation> getPathOperations() {
		return pathOperations;
	}

	public final PdfColor getFillColor() {
		return fillColor;
	}

	public final void setFillColor(PdfColor value) {
		fillColor = value;
	}

	public final void moveTo(double x, double y) {
		pathOperations.add(PdfPathOperation.moveTo(x, y));
	}

	public final void lineTo(double x, double y) {
		pathOperations.add(PdfPathOperation.lineTo(x, y));
	}

	public final void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) {
		pathOperations.add(PdfPathOperation.curveTo(new PdfPoint(x1, y1), new PdfPoint(x2, y2),
				new PdfPoint(x3, y3)));
	}

	/** The smallest box around the points of the path (control points included). */
	public PdfBounds getBounds() {
		// The minimums start at MAX_VALUE and the maximums at -MAX_VALUE, so the first point sets
		// both; MIN_VALUE would be wrong here because it is positive.
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (PdfPathOperation operation : pathOperations) {
			// Control points count as well, so a curve's box can be larger than the drawn shape. A
			// curve from (0,0) with a control point at (5,10) gives a height of at least 10.
			for (PdfPoint point : operation.getPoints()) {
				minX = Math.min(minX, point.getX());
				minY = Math.min(minY, point.getY());
				maxX = Math.max(maxX, point.getX());
				maxY = Math.max(maxY, point.getY());
			}
		}
		// When no operation contributed a point, min stays above max, and empty bounds are
		// returned instead of a box with a negative size.
		return minX > maxX ? PdfBounds.empty() : new PdfBounds(minX, minY, maxX - minX, maxY - minY);
	}

	public final void close() {
		pathOperations.add(PdfPathOperation.close());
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
		// Nothing is emitted, not even begin and end, for an empty path or a null colour.
		if (pathOperations.isEmpty() || fillColor == null)
			return;
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addPath(pathOperations);
		surface.fill(PdfFillMethod.NON_ZERO_WINDING, fillColor);
		surface.end();
	}
}
