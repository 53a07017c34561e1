package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Gives the default text appearance of a text box without a font name the font Helvetica.
 */
class FontNameRepair extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	private final TextBoxAnnotation annotation;

	FontNameRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// Precondition: the text box has a default text appearance, so the repair that supplies a
		// missing one must run first.
		annotation.getDefaultTextAppearance().setFontName("Helvetica");
	}
}
