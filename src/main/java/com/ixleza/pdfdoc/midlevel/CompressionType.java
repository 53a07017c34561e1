package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The compressions of PDF image and stream data.
 */
@AtalaInternal
public enum CompressionType {
    NONE,
    FLATE,
    LZW,
    RUN_LENGTH,
    DCT,
    CCITT_GROUP_4,
    JBIG2,
    JPX
}
