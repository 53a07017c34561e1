package com.ixleza.pdfdoc.generating.rendering;

/**
 * Something that draws itself on a page (or template) through a page renderer.
 */
public interface PdfRenderable {
	void render(PdfPageRenderer renderer);
}
