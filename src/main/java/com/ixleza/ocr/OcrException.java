package com.ixleza.ocr;

/**
 * Thrown when an OCR operation fails.
 */
public class OcrException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so callers need not declare it.
     */
    public OcrException(String message) {
        super(message);
    }
}
