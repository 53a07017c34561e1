package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * An object that writes itself into a PDF document.
 */
@AtalaInternal
public interface StreamWritable {
    /**
     * Writes the object.
     * @param entry the cross-reference entry of the object when written as an indirect object, else null
     * @param writer the document writer
     */
    void toStream(XrefEntry entry, PdfDocumentWriter writer) throws IOException;
}
