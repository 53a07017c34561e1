/*
 * Supplies the fixed identity for one product. Its constructor passes the first two strings
 * decoded in the static block, plus an empty int array, to the Identity superclass. Class
 * initialization runs the static block to completion before any constructor can run, so the table
 * is always filled before it is read.
 */
package com.ixleza.products.joltpdfencoder;

import com.ixleza.products.Identity;

public class JoltPdfEncoderIdentity extends Identity {
    private static final String[] strings;

    JoltPdfEncoderIdentity() {
        // Entries 0 and 1 of the decoded table become the two string arguments, and no numeric
        // values are supplied.
        super(strings[0], strings[1], new int[0]);
    }

    static {
        // Each stored string is XOR-ed with a repeating five-value key; the first character is always decoded
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 89;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 9;
                        break;
                    default:
                        key = 84;
                }

                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[i] = (new String(chars)).intern();
        }

        strings = decoded;
    }
}
