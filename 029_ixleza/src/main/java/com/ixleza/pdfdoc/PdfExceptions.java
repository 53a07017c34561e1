/*
 * Turns an IOException into a thrown PdfException whose message combines a caller text with the
 * IOException's own message.
 */
package com.ixleza.pdfdoc;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

/**
 * Centralize around our exception creation.
 */
@AtalaInternal
public class PdfExceptions {

    /**
     * Uses a fixed default text in place of a caller message.
     */
    public static void exception(IOException ie) {
        exception(strings[0], ie);
    }
    public static void exception(String msg, IOException ie) {
        // Always throws; only the text of ie carries over, built as prefix, msg, separator, then
        // ie.getMessage().
        throw new PdfException(strings[2] + msg + strings[1] + ie.getMessage());
    }
    private static final String[] strings;
    // Strings are stored XOR-encoded with a five-value rolling key
    static {
        // Each character is XORed with a key picked by j % 5; j = 6 gives 1, which uses 75.
        final String[] szObfuscatedStrings = new String[]{"", "", ""};
        strings = new String[szObfuscatedStrings.length];
        for (int i = 0; i < szObfuscatedStrings.length; i++) {
            final char[] chars = szObfuscatedStrings[i].toCharArray();
            for (int j = 0; j <= chars.length - 1; j++) {
                final int nOpIdx = j % 5;
                int nKey;
                switch (nOpIdx) {
                    case 0:
                        nKey = 54;
                        break;
                    case 1:
                        nKey = 75;
                        break;
                    case 2:
                        nKey = 73;
                        break;
                    case 3:
                        nKey = 95;
                        break;
                    default:
                        nKey = 98;
                        break;
                }
                chars[j] ^= (char)nKey;
            }
            strings[i] = new String(chars).intern();
        }
    }

}
