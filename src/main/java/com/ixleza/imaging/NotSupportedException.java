package com.ixleza.imaging;

/**
 * Thrown by the imaging classes; see where it is thrown for the case.
 */
public class NotSupportedException extends RuntimeException {
    /**
     * This is unchecked, so throwing methods need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
    }

    public NotSupportedException(String message) {
        super(message);
    }

    public NotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
