/*
 * Draws a rectangle on a page's drawing surface, either filling it with a colour or, when it is
 * marked as a clip, narrowing the drawing area for what is drawn after it. The bounds and colour
 * are fixed at construction, while the clip flag and name can change before render is called.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfDrawingSurface;
import com.ixleza.pdfdoc.generating.rendering.PdfFillMethod;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfBounds;

import java.io.Serializable;

/**
 * A filled rectangle, or, as a clip, a rectangle that limits what is drawn after it.
 */
public class PdfRectangle implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	private PdfBounds bounds;
	private PdfColor fillColor;
	private boolean clip;

	public PdfRectangle(PdfBounds bounds, PdfColor fillColor) {
		this.bounds = bounds;
		this.fillColor = fillColor;
	}

	public final PdfBounds getBounds() {
		return bounds;
	}

	public final PdfColor getFillColor() {
		return fillColor;
	}

	public final boolean getClip() {
		return clip;
	}

	public final void setClip(boolean value) {
		clip = value;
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
		// With no clip and no fill colour there is nothing to draw, so not even an empty begin/end
		// pair is written.
		if (!clip && fillColor == null)
			return;
		PdfDrawingSurface surface = renderer.getDrawingSurface();
		surface.begin();
		surface.addRect(bounds);
		// Clip wins over fill: a clip rectangle that also has a fill colour only clips and is
		// never painted.
		if (clip)
			surface.clip(PdfFillMethod.NON_ZERO_WINDING, true);
		else
			surface.fill(PdfFillMethod.NON_ZERO_WINDING, fillColor);
		surface.end();
	}
}
