package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.ResetFormAction;
import com.ixleza.products.AtalaInternal;

import java.util.ArrayList;
import java.util.List;

/**
 * Resets form fields to their default values (a ResetForm action); all fields, or those named.
 */
public class PdfResetFormAction extends PdfAction {
	/**
	 * Empty means every field is reset, and then no Fields entry is written.
	 */
	private final List<String> fieldNames = new ArrayList<String>();

	/** The fully qualified names of the fields to reset; empty for all fields. */
	public final List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	public PdfActionType getActionType() {
		return PdfActionType.RESET_FORM;
	}

	/** Adds the action and the actions chained to it to the list. */
	@AtalaInternal
	public static void fromMLPdfResetFormAction(PdfDocument2 doc, ResetFormAction action, PdfActionList actionList) {
		if (action == null)
			return;
		PdfResetFormAction reset = new PdfResetFormAction();
		// Only names given as strings are kept; Fields entries of other kinds are dropped.
		PdfSubmitFormAction.addFieldNames(action.getFields(), reset.getFieldNames());
		actionList.add(reset);
		// Chained actions are added after this one, even those whose Fields could not be read.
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
		ResetFormAction result = new ResetFormAction();
		// A reset-form action without Fields resets all fields, so an empty list writes none.
		if (!fieldNames.isEmpty()) {
			ObjectList fields = new ObjectList();
			fields.addAll(fieldNames);
			result.setFields(fields);
		}
		return result;
	}
}
