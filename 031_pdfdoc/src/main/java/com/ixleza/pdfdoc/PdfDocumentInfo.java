package com.ixleza.pdfdoc;

import com.ixleza.pdfdoc.repair.RepairOptions;

/**
 * Common read-only attributes of a document.
 */
interface PdfDocumentInfo {
    /**
     * The RepairOptions used to construct this document.
     */
    public RepairOptions getRepairOptions();
    /**
     * The total page count for the document.
     */
    public int getPageCount();
}
