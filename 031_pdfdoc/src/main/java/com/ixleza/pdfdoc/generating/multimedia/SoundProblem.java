/*
 * Binds the generic Problem to Sound and RepairContext, so Sound.validate can report each failed
 * check together with the repair for that check; the constructor forwards all six arguments to
 * Problem unchanged.
 */
package com.ixleza.pdfdoc.generating.multimedia;

import com.ixleza.pdfdoc.generating.validation.PdfRepairConsequences;
import com.ixleza.validation.Problem;
import com.ixleza.validation.RepairContext;
import com.ixleza.validation.ReparationMechanism;

/**
 * Problem specialized to Sound.
 */
class SoundProblem extends Problem<Sound, RepairContext> {

    public SoundProblem(Sound source,
            String name, String description,
            PdfRepairConsequences consequences,
            RepairContext context,
            ReparationMechanism<Sound, RepairContext> repairMechanism) {
        super(source, name, description, consequences, context, repairMechanism);
    }
}
