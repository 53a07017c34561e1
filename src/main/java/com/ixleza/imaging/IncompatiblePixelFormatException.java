package com.ixleza.imaging;

/**
 * Thrown by the imaging classes; see where it is thrown for the case.
 */
public class IncompatiblePixelFormatException extends RuntimeException {
    /**
     * This is unchecked, so methods that throw it need not declare it.
     */
    private static final long serialVersionUID = 1L;

    public IncompatiblePixelFormatException() {
    }

    public IncompatiblePixelFormatException(String message) {
        super(message);
    }

    public IncompatiblePixelFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
