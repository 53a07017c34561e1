package com.ixleza.pdfdoc;

/**
 * The ways a page of a document can be referred to.
 */
public enum PdfPageReferenceType {
    /** By the index of the page in its document. */
    INDEXED
}
