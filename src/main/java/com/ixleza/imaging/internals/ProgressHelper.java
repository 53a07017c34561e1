package com.ixleza.imaging.internals;

import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;

/**
 * Reports the progress of an operation to its handler.
 */
public final class ProgressHelper {
    private ProgressHelper() {
    }

    /** Tells the handler (when there is one) how far the operation is; true when the handler asks it to stop. */
    public static boolean makeProgress(ProgressEventHandler handler, Object source, int current, int total) {
        // With no handler the operation is never cancelled.
        if (handler == null)
            return false;
        ProgressEvent e = new ProgressEvent(source, current, total);
        handler.reportProgress(e);
        // The handler asks to stop by setting cancel on the event it was given. The flag is read
        // after reportProgress returns.
        return e.getCancel();
    }
}
