/*
 * Supplies this product's identity: two string constants are decoded once when the class loads,
 * and the package-private constructor passes them, with an empty int array, to the Identity base
 * constructor.
 */
package com.ixleza.products.office;

import com.ixleza.products.Identity;

public class JoltOfficeIdentity extends Identity {
    private static final String[] identityStrings;
    
    JoltOfficeIdentity() {
        super(identityStrings[0], identityStrings[1], new int[] {});
    }
    
    static {
        identityStrings = new String[] { decode(""), decode("") };
    }

    // string constants are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position, so indices 0, 5 and 10 share one key; index 7 gives 7 %
            // 5 = 2 and uses 81.
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
