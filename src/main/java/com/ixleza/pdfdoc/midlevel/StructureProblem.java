package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * A problem with the structure of a document (its cross-reference data, page tree or streams).
 */
@AtalaInternal
public class StructureProblem extends Problem<PdfDocument2, RepairContext> {
    /**
     * Adds nothing to Problem. It only fixes the subject type to PdfDocument2 and the context type
     * to RepairContext.
     */
    public StructureProblem(PdfDocument2 document, String name, String description,
            PdfRepairConsequences consequences, RepairContext context,
            ReparationMechanism<PdfDocument2, RepairContext> reparationMechanism) {
        super(document, name, description, consequences, context, reparationMechanism);
    }
}
