package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.midlevel.MLPdfForm;

/**
 * The form XObject made for a template resource, shared by every page that places the template.
 */
public class PdfFormHolder {
	private final MLPdfForm form;

	/**
	 * The form is kept exactly as given; null is not rejected here.
	 */
	public PdfFormHolder(MLPdfForm form) {
		this.form = form;
	}

	public final MLPdfForm getForm() {
		return form;
	}
}
