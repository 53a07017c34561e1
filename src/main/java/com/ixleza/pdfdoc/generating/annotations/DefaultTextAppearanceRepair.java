package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.rendering.PdfTextAppearance;
import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Gives a text box without a default text appearance the default one: Helvetica at 12 points.
 */
class DefaultTextAppearanceRepair extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	private final TextBoxAnnotation annotation;

	DefaultTextAppearanceRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// A new appearance each time, shared with no other widget. It goes through the guarded
		// setter, so on a locked text box this throws UnsupportedOperationException.
		annotation.setDefaultTextAppearance(new PdfTextAppearance("Helvetica", 12.0));
	}
}
