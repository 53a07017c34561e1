/*
 * Load-progress listener that discards every report; it keeps a document reference that its
 * methods never read.
 */
package com.ixleza.pdfdoc;

class NullLoadProgress implements PdfDocumentLoadedProgress {
    final PdfDocument document;

    @Override
    public void progress(int completed, int total, int stage) {
        // dang just do nothing!
    }

    NullLoadProgress(PdfDocument document) {
        this.document = document;
    }
}
