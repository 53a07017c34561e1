package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A PDF byte string held as its bytes (for example an entry of the document ID).
 */
@AtalaInternal
public class ByteArrayObject {
    private final byte[] data;

    public ByteArrayObject(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }
}
