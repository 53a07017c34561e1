package org.jpedal.exception;

/**
 * thrown when a PDF file cannot be opened, read or decoded
 */
public class PdfException extends Exception {

    private static final long serialVersionUID = 1L;

    public PdfException(final String message) {
        super(message);
    }

    /**
     * Keeps the cause so that its stack trace is shown with this exception.
     */
    public PdfException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
