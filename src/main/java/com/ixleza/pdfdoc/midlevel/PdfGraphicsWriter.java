package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Writes the content of a page or form; what it writes goes into a stream that the document
 * writer writes later in the place of this writer.
 */
@AtalaInternal
public class PdfGraphicsWriter {
    private final PdfStream deferredStream;

    public PdfGraphicsWriter(PdfStream deferredStream) {
        this.deferredStream = deferredStream;
    }

    /** The stream that receives the content. */
    public final PdfStream getDeferredStream() {
        return deferredStream;
    }
}
