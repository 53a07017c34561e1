package com.ixleza.pdfdoc.actions;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.JavaScriptAction;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.products.AtalaInternal;

/**
 * The actions of one document-level script name, run in order; the first is a JavaScript action.
 */
public class PdfJavaScriptActionList extends PdfActionList {
	private static final long serialVersionUID = 1L;

	public PdfJavaScriptActionList() {
	}

	public PdfJavaScriptActionList(PdfActionList actions) {
		addAll(actions);
	}

	/** The list as one JavaScript action with the others chained to it, or null if it does not start with one. */
	@AtalaInternal
	JavaScriptAction toJSActionList(Catalog catalog, PdfDocumentWriter writer) {
		// The list is converted starting from its first action. When that first action is not a
		// JavaScript action, the result is null rather than a cast error.
		return ReflectionUtil.as(toMLPdfAction(catalog, writer), JavaScriptAction.class);
	}
}
