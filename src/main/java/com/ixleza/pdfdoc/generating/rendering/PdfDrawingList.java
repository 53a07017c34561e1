package com.ixleza.pdfdoc.generating.rendering;

import java.util.ArrayList;

/**
 * The renderable objects of a page, template or marked content group, in drawing order.
 */
public class PdfDrawingList extends ArrayList<PdfRenderable> implements PdfRenderable {
	private static final long serialVersionUID = 1L;

	@Override
	public void render(PdfPageRenderer renderer) {
		for (PdfRenderable renderable : this)
			renderable.render(renderer);
	}
}
