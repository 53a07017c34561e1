/*
 * Wraps a drawing template as a document resource. The form holder stays null until it is set, and
 * then holds the form XObject made for this template.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.templates;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.pdfdoc.generating.templates.DrawingTemplate;

/**
 * A drawing template held as a resource of a generated document.
 */
public class PdfTemplateResource extends PdfResource {
	private final DrawingTemplate template;
	private PdfFormHolder formHolder;

	public PdfTemplateResource(DrawingTemplate template) {
		// The template is rejected here when null, so getTemplate never returns null.
		if (template == null)
			throw new IllegalArgumentException("template");
		this.template = template;
	}

	public final DrawingTemplate getTemplate() {
		return template;
	}

	public final PdfFormHolder getFormHolder() {
		return formHolder;
	}

	public final void setFormHolder(PdfFormHolder value) {
		formHolder = value;
	}
}
