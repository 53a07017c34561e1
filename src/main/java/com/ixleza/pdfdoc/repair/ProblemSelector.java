package com.ixleza.pdfdoc.repair;

import com.ixleza.validation.BaseProblem;

/**
 * Chooses, for a problem found in an object, whether it may be repaired.
 */
public interface ProblemSelector {
    /**
     * DEFAULT leaves the choice to the default rules.
     */
    ProblemAction select(Object problemObject, BaseProblem problem);
}
