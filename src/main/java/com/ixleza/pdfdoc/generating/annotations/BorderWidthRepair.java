package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Sets a negative or non-finite border width to 1, the default width of a border.
 */
class BorderWidthRepair extends ReparationMechanism<BorderStyle, RepairContext> {
	private final BorderStyle style;

	BorderWidthRepair(BorderStyle style) {
		this.style = style;
	}

	@Override
	public void task(Problem<BorderStyle, RepairContext> problem, RepairContext context) {
		// The same 1.0 a new AnnotationBorder starts with; the old width is not read.
		style.setWidth(1.0);
	}
}
