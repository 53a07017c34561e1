package com.ixleza.validation;

import java.util.ArrayList;

/**
 * The problems found by a validation.
 */
public class ProblemList extends ArrayList<BaseProblem> {
    private static final long serialVersionUID = 1L;

    /** Repairs every problem of the list and removes it from the list. */
    public void repairAll() {
        while (!isEmpty())
            remove(0).repair();
    }
}
