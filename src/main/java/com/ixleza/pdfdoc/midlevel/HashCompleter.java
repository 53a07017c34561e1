package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Fills in the signature of a signature dictionary once the whole document is written (after
 * its end-of-file marker), when the signed byte ranges are known.
 */
@AtalaInternal
public class HashCompleter implements CloneTask<PdfDocumentWriter> {
    private final PdfSignatureWriter signature;

    public HashCompleter(PdfSignatureWriter signature) {
        this.signature = signature;
    }

    @Override
    public boolean task(CloneServices services, CloneEvent<PdfDocumentWriter> event) {
        // Every other phase is declined with false. The signature is filled in only at END_EOF.
        if (event.eventType != ClonePhase.END_EOF)
            return false;
        try {
            signature.completeWritingHash(event.memo);
        } catch (IOException e) {
            // An I/O failure becomes a PdfException that carries only the message.
            throw new PdfException(e.getMessage());
        }
        return true;
    }
}
