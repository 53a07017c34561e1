package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A clone task with the memo it gets back when it runs.
 */
@AtalaInternal
public class DeferredTask<T> {
    private final CloneTask<T> task;
    private final T memo;

    public DeferredTask(CloneTask<T> task, T memo) {
        this.task = task;
        this.memo = memo;
    }

    /** @return true when the task is done */
    final boolean run(CloneServices services, ClonePhase phase, Object sender) {
        // Each run gets a new event carrying the same memo. The task's answer decides whether it
        // is dropped.
        return task.task(services, new CloneEvent<T>(phase, sender, memo));
    }
}
