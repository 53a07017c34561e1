/*
 * Groups child renderables into one marked-content sequence. Callers add shapes to the owned
 * drawing list, and render draws that list between the surface's begin and end marked-content
 * calls, using the given tag.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfDrawingList;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;

import java.io.Serializable;

/**
 * A group of renderables drawn as one marked-content sequence (BMC tag … EMC).
 */
public class PdfMarkedContent implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	private final String tag;
	private final PdfDrawingList drawingList = new PdfDrawingList();

	public PdfMarkedContent(String tag) {
		this.tag = tag;
	}

	public final String getTag() {
		return tag;
	}

	public final PdfDrawingList getDrawingList() {
		return drawingList;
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
		// The end call comes after the children are drawn, so the sequence encloses them; nesting
		// these groups nests the sequences.
		renderer.getDrawingSurface().beginMarkedContent(tag);
		drawingList.render(renderer);
		renderer.getDrawingSurface().endMarkedContent();
	}
}
