package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * One 8x8 block of DCT coefficients.
 */
@AtalaInternal
public class JpegBlock {
    /**
     * One coefficient for each of the 64 positions of the block.
     */
    public final short[] data = new short[64];
}
