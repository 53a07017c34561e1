package com.ixleza.pdfdoc;

/**
 * The kind of PDF document a writer makes: a plain PDF, or one that conforms to PDF/A-1b.
 */
public enum PdfDocumentType {
    PDF,
    /**
     * Conformance to part 1 of PDF/A, at level B.
     */
    PDF_A_1B
}
