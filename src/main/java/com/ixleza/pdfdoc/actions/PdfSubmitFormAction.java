package com.ixleza.pdfdoc.actions;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.pdfdoc.midlevel.Action;
import com.ixleza.pdfdoc.midlevel.Catalog;
import com.ixleza.pdfdoc.midlevel.PdfDocument2;
import com.ixleza.pdfdoc.midlevel.PdfDocumentWriter;
import com.ixleza.pdfdoc.midlevel.SubmitFormAction;
import com.ixleza.products.AtalaInternal;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the values of form fields to a URL (a SubmitForm action); all fields, or those named.
 */
public class PdfSubmitFormAction extends PdfAction {
	/**
	 * Never null; toMLPdfAction passes it on without a check.
	 */
	private URI url;
	private final List<String> fieldNames = new ArrayList<String>();

	public PdfSubmitFormAction(URI url) {
		if (url == null)
			throw new IllegalArgumentException("url");
		this.url = url;
	}

	public final URI getUrl() {
		return url;
	}

	/** The fully qualified names of the fields to submit; empty for all fields. */
	public final List<String> getFieldNames() {
		return fieldNames;
	}

	@Override
	public PdfActionType getActionType() {
		return PdfActionType.SUBMIT_FORM;
	}

	/** Adds the action and the actions chained to it to the list; a target that is no URL is left out. */
	@AtalaInternal
	public static void fromMLPdfSubmitFormAction(PdfDocument2 doc, SubmitFormAction action, PdfActionList actionList) {
		if (action == null)
			return;
		// Without a file specification or its F string no submit action is added, but the Next
		// chain is still followed.
		if (action.getF() != null && action.getF().getF() != null) {
			try {
				PdfSubmitFormAction submit = new PdfSubmitFormAction(new URI(action.getF().getF()));
				addFieldNames(action.getFields(), submit.getFieldNames());
				actionList.add(submit);
			} catch (URISyntaxException e) {
				// not a URL this action can hold
			}
		}
		// Chained actions are added whether or not the submit action itself was kept.
		if (action.getNext() != null) {
			for (Object next : action.getNext()) {
				if (next instanceof Action)
					FromMLPdfAction(doc, (Action) next, actionList);
			}
		}
	}

	/**
	 * Keeps the string entries of a Fields array, in order; a null array adds nothing. Shared with
	 * PdfResetFormAction.
	 */
	static void addFieldNames(ObjectList fields, List<String> names) {
		if (fields == null)
			return;
		for (Object field : fields) {
			if (field instanceof String)
				names.add((String) field);
		}
	}

	@Override
	@AtalaInternal
	public Action toMLPdfAction(Catalog cat, PdfDocumentWriter writer) {
		SubmitFormAction result = new SubmitFormAction(url);
		// No Fields entry for an empty list, which means all fields are submitted.
		if (!fieldNames.isEmpty()) {
			ObjectList fields = new ObjectList();
			fields.addAll(fieldNames);
			result.setFields(fields);
		}
		return result;
	}
}
