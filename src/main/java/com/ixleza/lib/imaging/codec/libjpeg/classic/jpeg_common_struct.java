package com.ixleza.lib.imaging.codec.libjpeg.classic;

import com.ixleza.products.AtalaInternal;

/**
 * The states a JPEG compressor or decompressor goes through.
 */
@AtalaInternal
public final class jpeg_common_struct {
    private jpeg_common_struct() {
    }

    /**
     * CSTATE_ states belong to a compressor, DSTATE_ states to a decompressor.
     */
    public enum JpegState {
        DESTROYED,
        CSTATE_START,
        DSTATE_START
    }
}
