package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Replaces a dash pattern with negative or non-finite lengths by the default pattern.
 */
class BorderDashPatternRepair extends ReparationMechanism<BorderStyle, RepairContext> {
	private final BorderStyle style;

	BorderDashPatternRepair(BorderStyle style) {
		this.style = style;
	}

	@Override
	public void task(Problem<BorderStyle, RepairContext> problem, RepairContext context) {
		// Replaces the whole pattern, whatever it held; neither the problem nor the context is
		// read.
		style.setDashPattern(BorderStyle.getDefaultDashPattern());
	}
}
