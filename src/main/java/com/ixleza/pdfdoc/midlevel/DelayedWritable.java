package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * An object the document writer may hold back until a later phase of writing.
 */
@AtalaInternal
public interface DelayedWritable {
    boolean getDelayWriting();

    void setDelayWriting(boolean value);
}
