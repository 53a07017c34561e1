/*
 * Builds an Identity from two masked texts, unmasked once as the class initializes; decode XORs
 * each character with a key picked by its index modulo 5.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.products.Identity;

public class BarcodingIdentity extends Identity {

    /**
     * The constructor passes these in reverse order: the second entry first, then the first.
     */
    private static final String[] strings = { decode(""), decode("") };

    BarcodingIdentity() {
        super(strings[1], strings[0], new int[]{});
    }

    // reverses the character masking applied to the stored identity text
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            chars[index] = unmask(chars[index], index);
        }
        return new String(chars).intern();
    }

    private static char unmask(char c, int index) {
        // Keys repeat every five characters, so index 7 uses 7 % 5 = 2, key 107.
        switch (index % 5) {
            case 0:
                return (char) (c ^ 69);
            case 1:
                return (char) (c ^ 55);
            case 2:
                return (char) (c ^ 107);
            case 3:
                return (char) (c ^ 82);
            default:
                return (char) (c ^ 125);
        }
    }
}
