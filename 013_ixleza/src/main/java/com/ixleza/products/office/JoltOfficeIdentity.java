/*
 * Builds the identity object for the office product. A static block runs two string literals
 * through decode once, when the class loads, and stores the results in a table. The
 * package-private constructor passes those entries to the Identity superclass in reverse order,
 * together with an empty int array.
 */
package com.ixleza.products.office;

import com.ixleza.products.Identity;

public class JoltOfficeIdentity extends Identity
{
    static private final String lookupStrings[];
    static {
        String strings[] = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        lookupStrings = strings;
    }

    // Undoes the XOR obfuscation of the string table with a five-character repeating key
    private static String decode(String s) {
        // Each character is XORed with a key character picked by its position modulo 5. XOR undoes
        // itself, so encoding and decoding use the same routine.
        char char_array[] = s.toCharArray();
        int string_len = char_array.length;
        for (int l_string = 0; l_string < string_len; ++l_string) {
            char c;
            switch (l_string % 5) {
            default:
                c = '\024';
                break;
            case 0:
                c = 'D';
                break;
            case 1:
                c = '\"';
                break;
            case 2:
                c = '2';
                break;
            case 3:
                c = 'o';
                break;
            }
            char_array[l_string] = (char) (char_array[l_string] ^ c);
        }
        // Interning makes equal results share one String instance.
        return new String(char_array).intern();
    }

    /**
     * Index 1 goes first and index 0 second.
     */
    JoltOfficeIdentity() {
        super(lookupStrings[1], lookupStrings[0], new int[] {});
    }
}
