package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.resourcehandling.images.StoredStream;

/**
 * Content that is already a content stream (e.g. imported from another document): written as it
 * is, between the content drawn before and after it.
 */
public interface ContentStreamRenderable {
	/**
	 * The stream is written into the content unchanged, at this object's place in the drawing
	 * order.
	 */
	StoredStream getContent();
}
