/*
 * Supplies this product's identity by passing two strings built in the static block, plus an empty
 * int array, to the Identity base constructor. Only code in this package can construct it, and
 * JoltTesseractProduct creates and caches the one instance it uses.
 */
package com.ixleza.products.ocr;

import com.ixleza.products.Identity;

public class JoltTesseractIdentity extends Identity
{
    /**
     * Holds the two strings, in the order the constructor passes them; it is filled once during
     * class initialization.
     */
    private static final String[] STRINGS;

    static {
        final String[] split = new String[] { "", "" };
        // Each entry is XOR-decoded with a rolling five-value key
        for (int n = 0; n < split.length; n++) {
            final char[] charArray = split[n].toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                int key;
                // The key is picked by character position modulo five, so index 7 gives 7 % 5 = 2
                // and key 68.
                switch (i % 5) {
                    case 0: {
                        key = 37;
                        break;
                    }
                    case 1: {
                        key = 43;
                        break;
                    }
                    case 2: {
                        key = 68;
                        break;
                    }
                    case 3: {
                        key = 87;
                        break;
                    }
                    default: {
                        key = 106;
                        break;
                    }
                }
                charArray[i] = (char)(charArray[i] ^ key);
            }
            // Interning makes each entry the pooled canonical instance of that text.
            split[n] = new String(charArray).intern();
        }
        STRINGS = split;
    }

    JoltTesseractIdentity() {
        // The order STRINGS[0] then STRINGS[1] must match the base constructor's parameter order.
        super(JoltTesseractIdentity.STRINGS[0], JoltTesseractIdentity.STRINGS[1], new int[0]);
    }
}
