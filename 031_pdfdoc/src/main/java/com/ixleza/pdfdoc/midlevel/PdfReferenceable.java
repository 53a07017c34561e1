package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An object that can write itself to a PdfDocumentWriter.
 */
@AtalaInternal
public interface PdfReferenceable {
	/**
	 * Render this PDF object to the stream under the given reference.
	 * @param reference the reference under which to render this object
	 * @param w the PdfDocumentWriter to render to
	 */
	void toStream(XrefEntry reference, PdfDocumentWriter w);
}
