package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Tells a clone task which phase of writing was reached, by what, and gives it back its memo.
 */
@AtalaInternal
public class CloneEvent<T> {
    /**
     * The memo is the one given to the task when it was created.
     */
    public final ClonePhase eventType;
    public final Object sender;
    public final T memo;

    public CloneEvent(ClonePhase eventType, Object sender, T memo) {
        this.eventType = eventType;
        this.sender = sender;
        this.memo = memo;
    }
}
