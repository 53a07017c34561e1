/*
 * Builds the fixed identity record for one product. A static initializer fills a two-entry string
 * table by running an XOR unmasking routine twice through a small state loop. The package-private
 * constructor hands those entries to the Identity base class.
 */
package com.ixleza.products.webcapture;

import com.ixleza.products.Identity;

/**
 * This class provides access to information (Identity) about the WebCapture product.
 */
public final class WebCaptureIdentity extends Identity {

    private final static String[] strings;

    static {
        String salt = "";
        String[] pieces = new String[2];

        int cur = 0;
        int state = -1;

        // The loop runs exactly twice. State starts at -1, so the first pass falls to default and
        // fills slot 0; the second pass takes case 0, fills slot 1 and publishes the table.
        decoding:
        for (; ; ) {
            String s1 = decode(salt);
            switch (state) {
                default:
                    pieces[cur] = s1.intern();
                    cur = 1;
                    salt = "";
                    state = 0;
                    continue;

                case 0:
                    pieces[cur] = s1.intern();
                    strings = pieces;
                    break decoding;

            }
        }
    }

    /**
     * Reverses the XOR masking of an embedded string; at least the first character is always unmasked.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            // Each character is XORed with a key picked by its position modulo 5, so the key
            // pattern repeats every five characters; XORing again with the same keys restores the
            // input.
            int mask = (index % 5 == 0) ? 86 : (index % 5 == 1) ? 66 : (index % 5 == 2) ? 31 : (index % 5 == 3) ? 51 : 119;
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars);
    }

    /**
     * The second table entry goes to the superclass first, then the first entry, then an empty int
     * array.
     */
    WebCaptureIdentity() {
        super(strings[1], strings[0], new int[0]);
    }
}
