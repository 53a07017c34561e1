package com.ixleza.imaging.codec.pdf;

/**
 * Signals that an incorrect password has been entered when attempting to load a secure PDF.
 */
public class WrongPasswordException extends RuntimeException {
    private static final long serialVersionUID = -595124741619219880L;

    private static final String errorMessage = decode("");

    /**
     * Creates an instance of {@link WrongPasswordException} with a default error message.
     */
    public WrongPasswordException() {
        super(errorMessage);
    }

    /**
     * Creates an instance of {@link WrongPasswordException} with a custom error message.
     * @param message - A custom error message.
     */
    public WrongPasswordException(String message) {
        super(message);
    }

    /** Restores a message stored in scrambled form. */
    private static String decode(String scrambled) {
        char[] chars = scrambled.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 49;
                    break;
                case 2:
                    mask = 116;
                    break;
                case 3:
                    mask = 40;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
