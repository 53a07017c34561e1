package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.products.AtalaInternal;

/**
 * The actions a field or widget runs on its events (its additional-actions dictionary).
 */
public class AnnotationAdditionalActions {
	/**
	 * Final and created with the object, so callers fill this list rather than replace it.
	 */
	private final PdfActionList onFieldValueChanging = new PdfActionList();

	/** The actions run while the user changes the field's value (keystroke event, K). */
	public final PdfActionList getOnFieldValueChanging() {
		return onFieldValueChanging;
	}

	/** Adds an action and the actions chained to it to the list; gives the list. */
	@AtalaInternal
	public static PdfActionList fromAction(PdfDocument2 document, Action action, PdfActionList actionList) {
		// A null action adds nothing and the list comes back as passed, so callers can hand an
		// absent entry straight through.
		if (action != null)
			PdfAction.FromMLPdfAction(document, action, actionList);
		return actionList;
	}
}
