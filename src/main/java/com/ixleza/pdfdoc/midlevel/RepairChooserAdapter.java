package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.RepairChooser;

/**
 * Asks a registry's chooser, with the object the problems belong to, which problems to repair
 * (all of them when there is no chooser).
 */
@AtalaInternal
class RepairChooserAdapter implements RepairChooser {
    private final MLPdfProblemCache.ExtendedRepairChooser chooser;
    private final Object invoker;

    RepairChooserAdapter(ProblemRegistry registry, MLPdfProblemCache.ExtendedRepairChooser chooser, Object invoker) {
        this.chooser = chooser;
        this.invoker = invoker;
    }

    @Override
    public boolean shouldRepair(BaseProblem problem) {
        // Without a chooser every problem is repaired. Otherwise the chooser decides, and it is
        // told which object raised the problem.
        return chooser == null || chooser.chooseRepair(invoker, problem);
    }
}
