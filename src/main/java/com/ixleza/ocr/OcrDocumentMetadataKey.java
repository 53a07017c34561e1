package com.ixleza.ocr;

/**
 * The kinds of metadata an {@link OcrDocument} holds.
 */
public enum OcrDocumentMetadataKey {
    DOCUMENT_INFO
}
