/*
 * Accepts directory entries whose names, once lowercased, end in either of two suffixes held in a
 * static string table built at class load.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

class PdfFileFilter implements java.io.FilenameFilter {
    final FontManager context;

    PdfFileFilter(FontManager context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(File directory, String name) {
        // Only the name is lowercased, so a table suffix can match only if it has no uppercase
        // letters.
        String nameLower = name.toLowerCase();
        return nameLower.endsWith(strings[1]) || nameLower.endsWith(strings[0]);
    }

    /**
     * Decodes one entry of the obfuscated string table.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            // Each character is XORed with a mask picked by its position modulo 5; for example,
            // index 7 gives 7 % 5 = 2, so mask 62.
            switch (index % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 31;
                    break;
                default:
                    mask = 82;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static final String[] strings = {decode(""), decode("")};
}
