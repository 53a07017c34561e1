/*
 * Filename filter that accepts a file when its name ends with either of two fixed suffixes,
 * ignoring case.
 */
package com.ixleza.pdfdoc;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFileFilter
    implements FilenameFilter
{
    private static final String[] strings;
    final FontManager context;

    ExtensionFileFilter(FontManager context)
    {
        this.context = context;
    }

    @Override
    public boolean accept(File dir, String name)
    {
        // The name is lowercased before matching, so each suffix must itself be lowercase to match
        // anything; the directory argument plays no part.
        String lower = name.toLowerCase();
        return lower.endsWith(strings[0]) || lower.endsWith(strings[1]);
    }

    static {
        // Holds the two accepted suffixes; accept tests index 0 before index 1.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XORed with a key that cycles over five values;
            // the first character is decoded before the length is checked
            do
            {
                int key;
                switch (pos % 5)
                {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 30;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ key);
                pos++;
            } while (pos < chars.length);
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
