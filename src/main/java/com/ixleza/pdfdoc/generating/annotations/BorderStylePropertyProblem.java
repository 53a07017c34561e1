package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * A property of a border style that is out of its range, with the repair that sets it right.
 */
public class BorderStylePropertyProblem extends Problem<BorderStyle, RepairContext> {
	/**
	 * Unlike the annotation problem, the repair is typed for border styles, so no unchecked call
	 * is needed.
	 */
	public BorderStylePropertyProblem(BorderStyle style, String name, String description,
			PdfRepairConsequences consequences, RepairContext context, ReparationMechanism<BorderStyle, RepairContext> repair) {
		super(style, name, description, consequences, context, repair);
	}
}
