package com.ixleza.imaging;

/**
 * Thrown when an argument lies outside the range its method accepts.
 */
public class ArgumentOutOfRangeException extends IllegalArgumentException {
    /**
     * Kept fixed so serialized instances read back across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    public ArgumentOutOfRangeException(String message) {
        super(message);
    }
}
