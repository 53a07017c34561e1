package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Encodes stream data for the filters that need more than the data itself (the image for
 * DCT, CCITT, JBIG2 and JPX).
 */
@AtalaInternal
public interface CodecFactory {
    /**
     * @param filter the filter to encode for
     * @param parms the decode parameters of the filter, or null
     * @param data the data, as the previous filter (or none) left it
     * @return the encoded data
     * @throws IOException when the filter cannot be applied
     */
    byte[] encode(DecodeFilter filter, PdfObject parms, byte[] data) throws IOException;
}
