package com.ixleza.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * The problems found by a validation.
 */
public class ProblemList extends ArrayList<BaseProblem> {
    private static final long serialVersionUID = 1L;

    private final transient List<ProblemRepairedListener> listeners = new ArrayList<ProblemRepairedListener>();

    public void addProblemRepairedListener(ProblemRepairedListener listener) {
        listeners.add(listener);
    }

    /**
     * Repairs the problems the chooser picks (all of them when there is no chooser), removes
     * them from the list and tells the listeners.
     */
    public void repair(RepairChooser chooser) {
        // A copy is walked so repaired problems can be removed from the list during the loop.
        for (BaseProblem problem : new ArrayList<BaseProblem>(this)) {
            if (chooser != null && !chooser.shouldRepair(problem))
                continue;
            // Repaired before removal; if repair throws, this problem and the ones after it stay
            // in the list.
            problem.repair();
            remove(problem);
            ProblemEvent event = new ProblemEvent(this, problem);
            // A copy of the listeners, so a listener may add others while it is being told.
            for (ProblemRepairedListener l : new ArrayList<ProblemRepairedListener>(listeners))
                l.problemRepaired(event);
        }
    }
}
