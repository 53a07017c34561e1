package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.digitalsignatures.PdfDocumentSigner;
import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * The attributes a repair context needs of a document being signed.
 */
class SignerDocumentInfo implements PdfDocumentInfo {
    private PdfDocumentSigner signer;

    public SignerDocumentInfo(PdfDocumentSigner signer) {
        this.signer = signer;
    }

    @Override
    public RepairOptions getRepairOptions() {
        // Both answers are read from the signer at each call, so they follow its document's
        // current page list.
        return signer.getRepairOptions();
    }

    @Override
    public int getPageCount() {
        return signer.getPageCount();
    }
}
