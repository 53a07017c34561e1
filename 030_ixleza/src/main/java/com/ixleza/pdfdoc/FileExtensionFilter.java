/*
 * Accepts file names whose lowercased form ends with either of two suffixes from a static table.
 * The table is built once, when the class loads, by XOR-decoding each entry. The FontManager
 * passed in is stored, but accept does not read it.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

class FileExtensionFilter implements FilenameFilter {
    FileExtensionFilter(FontManager x) {
        delegate = x;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        // Only the name is lowercased, so a table entry containing uppercase letters could never
        // match.
        String lowerName = name.toLowerCase();
        return lowerName.endsWith(FileExtensionFilter.strings[1])
                || lowerName.endsWith(FileExtensionFilter.strings[0]);
    }

    /**
     * Set once by the constructor.
     */
    final FontManager delegate;
    private static final String[] strings;
    static {
        // Each entry is XOR-encoded with a repeating five-value key.
        String[] s = new String[2];
        String[] encoded = { "", "" };
        // Each character is XORed with a key picked by its position mod 5; for example, index 7
        // gives 7 % 5 = 2, which selects 124.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            boolean first = chars.length <= 1;
            while (first || index < chars.length) {
                first = false;
                int key;
                switch (index % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 124;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 73;
                    break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            // Interning makes the decoded suffix share the pooled instance of any equal string.
            s[n] = new String(chars).intern();
        }
        strings = s;
    }
}
