package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The permissions dictionary of the catalog (Perms): the signature that certifies the document.
 */
@AtalaInternal
public class DocumentPermissions extends DictCodec {
    /**
     * Held as DelayedWritable so the writer can hold back writing the signature.
     */
    private DelayedWritable docMDP;

    @PdfProperty(flags = 2 | 4)
    public final DelayedWritable getDocMDP() { return docMDP; }
    public final void setDocMDP(DelayedWritable value) { docMDP = value; }
}
