/*
 * An unchecked exception that carries either the caller's message or a class-wide default message,
 * which is built once when the class loads and shared by every instance made with the no-argument
 * constructor.
 */
package com.ixleza.imaging.codec.pdf;

/**
 * Wrong password exception.
 */
public class WrongPasswordException extends RuntimeException {

    private static final long serialVersionUID = -595124741619219880L;

    private static final String DEFAULT_MESSAGE = decode("");

    // decodes an XOR-obfuscated message string
    private static String decode(String text) {
        // Each character is XORed with a key picked by its index modulo 5, so the five keys repeat
        // in turn; running the result through the same routine again gives back the input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public WrongPasswordException() {
        super(DEFAULT_MESSAGE);
    }

    public WrongPasswordException(String message) {
        super(message);
    }
}
