package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PageRepairContext;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * Sets a font size of zero or less in the default text appearance of a text box to 12 points.
 */
class FontSizeRepair extends ReparationMechanism<BaseAnnotation, PageRepairContext> {
	private final TextBoxAnnotation annotation;

	FontSizeRepair(TextBoxAnnotation annotation) {
		this.annotation = annotation;
	}

	@Override
	public void task(Problem<BaseAnnotation, PageRepairContext> problem, PageRepairContext context) {
		// Same precondition as the font name repair; 12 matches the size
		// DefaultTextAppearanceRepair gives.
		annotation.getDefaultTextAppearance().setFontSize(12.0);
	}
}
