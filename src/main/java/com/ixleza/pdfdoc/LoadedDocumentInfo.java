package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * The attributes a repair context needs of a document opened from a file.
 */
class LoadedDocumentInfo implements PdfDocumentInfo {
    private PdfDocument document;

    public LoadedDocumentInfo(PdfDocument document) {
        this.document = document;
    }

    @Override
    public RepairOptions getRepairOptions() {
        // Read from the document on each call, so later changes to its options or pages show.
        return document.getRepairOptions();
    }

    @Override
    public int getPageCount() {
        return document.getPages().size();
    }
}
