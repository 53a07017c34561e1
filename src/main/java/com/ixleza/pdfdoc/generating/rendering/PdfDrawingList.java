package com.ixleza.pdfdoc.generating.rendering;

import java.util.ArrayList;

/**
 * The renderable objects of a page, template or marked content group, in drawing order.
 */
public class PdfDrawingList extends ArrayList<PdfRenderable> implements PdfRenderable {
	private static final long serialVersionUID = 1L;
	/**
	 * The name is null until set. ArrayList's equals and hashCode use only the elements, so the
	 * name never affects them.
	 */
	private String name;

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
		// Children are drawn in list order, so later items paint over earlier ones. Nested lists
		// recurse here.
		for (PdfRenderable renderable : this)
			renderable.render(renderer);
	}
}
