/*
 * Builds the product identity by passing two strings, each run through decode when the class
 * loads, and an empty int array to the Identity constructor.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.products.Identity;

/**
 * Identity of the Barcoding product.
 */
public class BarcodingIdentity extends Identity {

    private static final String[] STRINGS = { decode(""), decode("") };

    BarcodingIdentity() {
        super(STRINGS[0], STRINGS[1], new int[]{});
    }

    /**
     * Reverses the XOR encoding of a stored string literal.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask is chosen by the character's position modulo 5, so the five masks repeat
            // every five characters; XOR with the same masks again restores the input.
            switch (index % 5) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 77;
                    break;
                case 3:
                    mask = 125;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

}
