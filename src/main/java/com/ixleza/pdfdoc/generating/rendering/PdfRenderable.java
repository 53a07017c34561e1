package com.ixleza.pdfdoc.generating.rendering;

/**
 * Something that draws itself on a page (or template) through a page renderer.
 */
public interface PdfRenderable {
	/**
	 * Writes this object's operations through the renderer, at its place in the drawing order.
	 */
	void render(PdfPageRenderer renderer);

	/** The name the renderable can be found by, or null. */
	String getName();

	void setName(String name);
}
