/*
 * Supplies the Identity subclass that JoltOfficeProduct passes to the licensing checks, built from
 * two strings unmasked once at class load and an empty int array.
 */
package com.ixleza.products.office;

import com.ixleza.products.Identity;

public class JoltOfficeIdentity extends Identity
{
    private static final String[] strings;

    static
    {
        strings = new String[] { decode(""), decode("") };
    }

    // Strings are stored XOR-masked with a repeating five-value key
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do
        {
            int mask;
            // The mask repeats every five characters: index 7 gives 7 % 5 = 2, so the third value
            // is used.
            switch(i % 5)
            {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 22;
                    break;
                case 2:
                    mask = 12;
                    break;
                case 3:
                    mask = 108;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        }
        while(i < chars.length);

        return new String(chars).intern();
    }

    /**
     * Package-private, so only code in this package, such as JoltOfficeProduct, can create it.
     */
    JoltOfficeIdentity()
    {
        super
        (
            strings[0],
            strings[1],
            new int[] {}
        );
    }
}
