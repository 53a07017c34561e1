package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The values of the Trapped entry of the document information (None when there is no entry).
 */
@AtalaInternal
public enum MLTrapSetting {
    /**
     * These constants have no getName, so ObjectCodec writes and reads them by their constant
     * names, e.g. /True.
     */
    None,
    True,
    False,
    Unknown
}
