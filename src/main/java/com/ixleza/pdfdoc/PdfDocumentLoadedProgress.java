package com.ixleza.pdfdoc;

/**
 * Told how far the loading of a document has come.
 */
public interface PdfDocumentLoadedProgress {
    /**
     * @param completed the pages loaded so far
     * @param total the pages to load
     * @param stage the stage of loading
     */
    void progress(int completed, int total, int stage);
}
