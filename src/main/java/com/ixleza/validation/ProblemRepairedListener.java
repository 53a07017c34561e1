package com.ixleza.validation;

import java.util.EventListener;

/**
 * Told of each problem of a list that was repaired.
 */
public interface ProblemRepairedListener extends EventListener {
    /**
     * Called after the problem was removed from the list; the event's source is the list.
     */
    void problemRepaired(ProblemEvent event);
}
