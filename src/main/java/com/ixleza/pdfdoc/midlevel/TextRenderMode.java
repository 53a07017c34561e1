package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The text rendering modes of PDF (the operand of Tr is the ordinal).
 */
@AtalaInternal
public enum TextRenderMode {
    /**
     * Order matters: the ordinal is the Tr operand, so FILL is 0 and CLIP is 7.
     */
    FILL,
    STROKE,
    FILL_STROKE,
    INVISIBLE,
    FILL_CLIP,
    STROKE_CLIP,
    FILL_STROKE_CLIP,
    CLIP
}
