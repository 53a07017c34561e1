package com.ixleza.imaging;

import java.util.EventObject;

/**
 * How far an operation has come: the current step of a total. A handler may set
 * {@link #setCancel(boolean)} to ask the operation to stop.
 */
public class ProgressEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final int current;
    private final int total;
    /**
     * Cancel starts false. It is the only mutable field, so a handler's answer is read back from
     * this same event.
     */
    private boolean cancel;

    public ProgressEvent(Object source, int current, int total) {
        super(source);
        // The decoders here report current from 1 up to total.
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }

    public boolean getCancel() {
        return cancel;
    }

    public void setCancel(boolean value) {
        cancel = value;
    }
}
