/*
 * Load-progress callback that ignores all updates; the stored document is never used by its
 * methods.
 */
package com.ixleza.pdfdoc;

class SilentLoadProgress implements PdfDocumentLoadedProgress {
    final PdfDocument document;

    @Override
    public void progress(int completed, int total, int stage) {
        // Yup silent so do nothing.
    }

    SilentLoadProgress(PdfDocument document) {
        this.document = document;
    }
}
