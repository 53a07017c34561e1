/*
 * Specialises Problem for a subject of any type repaired under a RepairContext, adding no fields
 * or behaviour beyond a constructor that hands everything to Problem.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.validation.RepairContext;
import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * A problem with any object, repaired with a RepairContext context.
 */
@AtalaInternal
public class ObjectProblem extends Problem<Object, RepairContext> {
	/**
	 * The mechanism must accept Object subjects, matching this class's type arguments.
	 */
	public ObjectProblem(Object obj, String message, String detailedDescriptionOfProblem,
			PdfRepairConsequences consequences, RepairContext context,
			ReparationMechanism<Object,RepairContext> reparationMechanism) {
		// Forwards all six arguments unchanged and in the same order.
		super(obj, message, detailedDescriptionOfProblem, consequences, context, reparationMechanism);
	}
	
}
