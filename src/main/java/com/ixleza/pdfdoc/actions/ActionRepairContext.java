package com.ixleza.pdfdoc.actions;

import com.ixleza.validation.RepairContext;

/**
 * The context actions are validated and repaired in: the document (a PdfDocument or a
 * PdfGeneratedDocument) and the action list they belong to.
 */
public class ActionRepairContext extends RepairContext {
	/**
	 * Typed Object because it holds either a PdfDocument or a PdfGeneratedDocument; callers must
	 * check which.
	 */
	private final Object document;
	private final PdfActionList actions;

	public ActionRepairContext(Object document, PdfActionList actions) {
		this.document = document;
		this.actions = actions;
	}

	public final Object getDocument() {
		return document;
	}

	public final PdfActionList getActions() {
		return actions;
	}
}
