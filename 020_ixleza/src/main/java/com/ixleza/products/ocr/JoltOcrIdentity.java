/*
 * Builds a product identity from two strings decoded once at class load, passing them to the
 * Identity superclass in reverse array order with an empty int array.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltOcrIdentity extends Identity {
    /**
     * Both entries are decoded during static initialization, before any constructor runs, so the
     * constructor can read them.
     */
    private final static String[] identityStrings = { decode(""), decode("") };

    // XOR-decodes an obfuscated string with a five-value rolling key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with position: index 7 gives 7 % 5 = 2, so mask 49.
            switch (i % 5) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 61;
                    break;
                default:
                    mask = 62;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /**
     * Package-private, so only code in this package can create the identity.
     */
    JoltOcrIdentity() {
        super(identityStrings[1],identityStrings[0],new int[]{});
    }
}
