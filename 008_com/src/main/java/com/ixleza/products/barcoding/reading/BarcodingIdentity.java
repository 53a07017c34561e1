/*
 * Builds the identity for the barcode reading package by handing two decoded strings to the parent
 * Identity constructor, element 1 first and element 0 second, with an empty int array.
 */
package com.ixleza.products.barcoding.reading;

import com.ixleza.products.Identity;

public class BarcodingIdentity extends Identity {

    // identity values, stored obfuscated
    private final static String[] strings = new String[] {decode(""), decode("")};

    /**
     * Package-private, so code outside this package cannot create one;
     * BarcodingProduct.getIdentity holds the shared instance.
     */
    BarcodingIdentity()
    {
        super(strings[1], strings[0], new int[] {});
    }

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
