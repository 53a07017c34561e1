package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * Message codes of the JPEG library.
 */
@AtalaInternal
public enum JpegMessageCode {
    JERR_BAD_VIRTUAL_ACCESS;

    /**
     * The value is the ordinal, so reordering the constants changes every code.
     */
    public int value() {
        return ordinal();
    }
}
