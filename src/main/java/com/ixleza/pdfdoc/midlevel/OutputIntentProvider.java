package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Makes the output intent for the colour space a document is written in.
 */
@AtalaInternal
public interface OutputIntentProvider {
    /**
     * Called with the colour space the document is written in, to get the intent for it.
     */
    OutputIntent provideIntent(ColorSpaceType colorSpace);
}
