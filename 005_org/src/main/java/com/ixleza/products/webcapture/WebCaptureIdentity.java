package com.ixleza.products.webcapture;

import com.ixleza.products.Identity;

/**
 * Provides access to the internal product identity for the Web Capture
 * product.
 */
public final class WebCaptureIdentity extends Identity 
{
    private static final String[] strings = new String[1 + 1];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    // Reverses the XOR obfuscation of the string table, cycling the mask every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 5) {
            case 0: {
                mask = 15;
                break;
            }
            case 1: {
                mask = 104;
                break;
            }
            case 2: {
                mask = 70;
                break;
            }
            case 3: {
                mask = 57;
                break;
            }
            default: {
                mask = 27;
                break;
            }
            }
            chars[j] = (char)(chars[j] ^ mask);
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    /**
     * Initializes a new instance of {@code WebCaptureIdentity}.
     */
    WebCaptureIdentity() {
        super(strings[1], strings[0], new int[]{});
    }
}
