package com.ixleza.ocr;

/**
 * The keys of an {@link OcrDocument}'s document information.
 */
public enum OcrDocumentInfoKey {
    TITLE,
    SUBJECT,
    AUTHOR,
    CREATOR,
    PRODUCER,
    KEYWORDS,
    CREATION_DATE
}
