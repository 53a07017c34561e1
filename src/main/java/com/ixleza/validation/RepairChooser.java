package com.ixleza.validation;

/**
 * Chooses which problems of a list are repaired.
 */
public interface RepairChooser {
    /**
     * False leaves the problem in the list, neither repaired nor reported.
     */
    boolean shouldRepair(BaseProblem problem);
}
