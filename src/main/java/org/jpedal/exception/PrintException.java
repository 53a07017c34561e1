package org.jpedal.exception;

/**
 * thrown when a page cannot be printed (for example no printer of the name asked for)
 */
public class PrintException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Only a message; no cause is kept.
     */
    public PrintException(final String message) {
        super(message);
    }
}
