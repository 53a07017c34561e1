package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.ReparationMechanism;

/**
 * A problem with any object, repaired with a RepairData context.
 */
@AtalaInternal
public class ObjectProblem extends Problem<Object, RepairData> {
	public ObjectProblem(Object obj, String message, String detailedDescriptionOfProblem,
			PdfRepairConsequences consequences, RepairData context,
			ReparationMechanism<Object,RepairData> reparationMechanism) {
		super(obj, message, detailedDescriptionOfProblem, consequences, context, reparationMechanism);
	}
	
}
