/*
 * Builds the PDF product's identity by handing two strings from the static table below, plus an
 * empty int array, to the Identity superclass.
 */
package com.ixleza.products.pdfdoc;

import com.ixleza.products.Identity;

public class JoltPdfIdentity extends Identity {
    JoltPdfIdentity() {
        // Element 1 goes first and element 0 second; s is already filled here because static
        // initialization finishes before any instance is built.
        super(s[ 1 ], s[ 0 ], new int[] {});
    }

    private static final String[] s;
    static {
        // Strings are stored XOR-encoded and decoded once at class load.
        String[] decoded = new String[2];
        decoded[0] = decode("");
        decoded[1] = decode("");
        s = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Key depends only on position modulo 5, so a char at index 6 gets the same key as
            // index 1, namely 22.
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
