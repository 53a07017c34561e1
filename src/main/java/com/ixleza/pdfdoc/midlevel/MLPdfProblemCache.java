package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;

/**
 * The callbacks of a problem registry's repairs.
 */
@AtalaInternal
public final class MLPdfProblemCache {
    /**
     * Only holds the two callback interfaces and is never instantiated.
     */
    private MLPdfProblemCache() {
    }

    /** Told of each problem repaired for an object. */
    public interface RepairReporter {
        void problemRepaired(Object invoker, BaseProblem problem);
    }

    /** Chooses whether a problem found for an object is repaired. */
    public interface ExtendedRepairChooser {
        boolean chooseRepair(Object invoker, BaseProblem problem);
    }
}
