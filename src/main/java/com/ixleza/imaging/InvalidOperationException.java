package com.ixleza.imaging;

/**
 * Thrown by the imaging classes; see where it is thrown for the case.
 */
public class InvalidOperationException extends RuntimeException {
    /**
     * This is unchecked, so methods that throw it need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public InvalidOperationException() {
    }

    public InvalidOperationException(String message) {
        super(message);
    }

    public InvalidOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
