package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

/**
 * Chooses, for an accepted problem, whether it is repaired.
 */
public interface RepairSelector {
    /**
     * Called for accepted problems; DEFAULT leaves the choice to the default rules.
     */
    RepairAction select(Object problemObject, BaseProblem problem);
}
