package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * A quantization table: the 64 quantizer values in natural order, and whether it was written yet.
 */
@AtalaInternal
public class JpegQuantTable {
    /**
     * One quantizer for each of the 64 coefficients of a JpegBlock.
     */
    public final short[] quantval = new short[64];
    public boolean sent_table;
}
