/*
 * Specialises Problem for a PdfDictionary subject repaired under a RepairContext, adding no fields
 * or methods beyond a constructor that hands everything to Problem.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * A problem whose subject is a dictionary.
 */
@AtalaInternal
public class RepairContextProblem extends Problem<PdfDictionary, RepairContext> {
	/**
	 * The mechanism's type arguments must be PdfDictionary and RepairContext, so one written for
	 * another subject type will not compile here.
	 */
	public RepairContextProblem(PdfDictionary obj, String message, String detailedDescriptionOfProblem,
			PdfRepairConsequences consequences, RepairContext context,
			ReparationMechanism<PdfDictionary, RepairContext> reparationMechanism) {
		// All six arguments pass through unchanged, in declaration order.
		super(obj, message, detailedDescriptionOfProblem, consequences, context, reparationMechanism);
	}
}
