/*
 * Presents a generated document through the read-only document-info interface, passing each call
 * to the wrapped document so results reflect its state when asked.
 */
package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.generating.PdfGeneratedDocument;
import com.ixleza.pdfdoc.repair.RepairOptions;

class GeneratedDocumentInfo implements PdfDocumentInfo {
    private PdfGeneratedDocument document;

    public GeneratedDocumentInfo(PdfGeneratedDocument document) {
        this.document = document;
    }

    @Override
    public RepairOptions getRepairOptions() {
        return document.getRepairOptions();
    }

    @Override
    public int getPageCount() {
        return document.getPages().size();
    }

}
