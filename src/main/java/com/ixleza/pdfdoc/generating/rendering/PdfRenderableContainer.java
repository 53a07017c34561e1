package com.ixleza.pdfdoc.generating.rendering;

/**
 * A renderable that holds other renderables and sets up what they are drawn in (e.g. a marked
 * content group): called before and after its children are drawn.
 */
public interface PdfRenderableContainer {
	/** Starts what the children are drawn in; gives what {@link #postRender} needs to end it. */
	Object preRender(PageContentRenderer context);

	/**
	 * state is the value preRender returned for this container. Calls must pair up and nest like
	 * the groups they open.
	 */
	void postRender(PageContentRenderer context, Object state);
}
