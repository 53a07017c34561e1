package com.ixleza.pdfdoc.generating.validation;

import com.ixleza.pdfdoc.generating.forms.PdfForm;
import com.ixleza.validation.RepairContext;

/**
 * The context the form of a generated document is validated and repaired in.
 */
public class PdfFormRepairContext extends RepairContext {
	private final PdfForm form;

	/**
	 * The form is kept as given; null is not rejected here.
	 */
	public PdfFormRepairContext(PdfForm form) {
		this.form = form;
	}

	public final PdfForm getForm() {
		return form;
	}
}
