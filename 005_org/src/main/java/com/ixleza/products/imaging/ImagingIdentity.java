package com.ixleza.products.imaging;

import com.ixleza.products.Identity;

/**
 * Provides access to the internal product identity for the Imaging product.
 */
public final class ImagingIdentity extends Identity 
{
    private static final String[] strings = new String[1 + 1];
    static {
        strings[0] = decode("");
        strings[1] = decode("");
    }

    // Reverses the XOR obfuscation of the string table, cycling the mask every five characters.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int j = 0;
        do {
            int mask;
            switch (j % 5) {
            case 0: {
                mask = 54;
                break;
            }
            case 1: {
                mask = 125;
                break;
            }
            case 2: {
                mask = 82;
                break;
            }
            case 3: {
                mask = 28;
                break;
            }
            default: {
                mask = 116;
                break;
            }
            }
            chars[j] = (char)(chars[j] ^ mask);
            j++;
        } while (j < chars.length);
        return new String(chars).intern();
    }

    /**
     * Initializes a new instance of {@code ImagingIdentity}.
     */
    ImagingIdentity() {
        super(strings[1], strings[0], new int[]{});
    }
}
