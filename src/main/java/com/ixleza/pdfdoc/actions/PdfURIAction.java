package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.MLURIAction;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URI (a URI action), e.g. a web page.
 */
public class PdfURIAction extends PdfAction {
	private URI uri;

	/**
	 * Never null, here or through setUri, because toMLPdfAction calls toString on it.
	 */
	public PdfURIAction(URI uri) {
		if (uri == null)
			throw new IllegalArgumentException("uri");
		this.uri = uri;
	}

	public final URI getUri() {
		return uri;
	}

	public final void setUri(URI value) {
		if (value == null)
			throw new IllegalArgumentException("uri");
		uri = value;
	}

	@Override
	public PdfActionType getActionType() {
		return PdfActionType.URI;
	}

	/** Adds the URI action and the actions chained to it to the list; a URI that does not parse is left out. */
	@AtalaInternal
	public static void fromMLPdfURIAction(PdfDocument2 doc, MLURIAction action, PdfActionList actionList) {
		if (action == null)
			return;
		// A missing or unparseable URI drops only this action; its Next chain is still added.
		if (action.getURI() != null) {
			try {
				actionList.add(new PdfURIAction(new URI(action.getURI())));
			} catch (URISyntaxException e) {
				// not a URI this action can hold
			}
		}
		if (action.getNext() != null) {
			for (Object next : action.getNext()) {
				if (next instanceof Action)
					FromMLPdfAction(doc, (Action) next, actionList);
			}
		}
	}

	@Override
	@AtalaInternal
	public Action toMLPdfAction(Catalog cat, PdfDocumentWriter writer) {
		MLURIAction result = new MLURIAction();
		// A URI parsed from a string gives back that same string, so a URI that was read is
		// written back unchanged.
		result.setURI(uri.toString());
		return result;
	}
}
