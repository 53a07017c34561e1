/*
 * Draws a full circle as a closed path of four 90 degree Bézier pieces from PdfArc.arcPath. It
 * strokes the path when the line width is positive and fills it with the non-zero rule otherwise.
 * One colour field serves as stroke or fill colour, depending on that choice.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfLineStyle;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfPathOperation;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;
import java.util.List;

/**
 * A circle, filled with a colour, or stroked when given a line width.
 */
public class PdfCircle implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	private final PdfPoint center;
	private final double radius;
	private final PdfColor color;
	private final double lineWidth;

	/** A filled circle. */
	public PdfCircle(PdfPoint center, double radius, PdfColor fillColor) {
		// A line width of zero makes render fill rather than stroke, which is why both
		// constructors share one colour field.
		this(center, radius, fillColor, 0.0);
	}

	/** A ring stroked with the given line width. */
	public PdfCircle(PdfPoint center, double radius, PdfColor strokeColor, double lineWidth) {
		this.center = center;
		this.radius = radius;
		this.color = strokeColor;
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
		// The arc already ends on its start point, but the close makes a stroked ring meet there
		// with a line join instead of two line caps.
		List<PdfPathOperation> path = PdfArc.arcPath(center, radius, 0.0, 360.0);
		path.add(PdfPathOperation.close());
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addPath(path);
		if (lineWidth > 0.0)
			surface.stroke(new PdfLineStyle(lineWidth), color);
		else
			surface.fill(PdfFillMethod.NON_ZERO_WINDING, color);
		surface.end();
	}
}
