package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Work held back until a phase of writing a document.
 */
@AtalaInternal
public interface CloneTask<T> {
    /** @return true when the task is done and can be dropped */
    boolean task(CloneServices services, CloneEvent<T> event);
}
