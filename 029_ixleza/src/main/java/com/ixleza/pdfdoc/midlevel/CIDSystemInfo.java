/*
 * Holds the registry, ordering and supplement of a CID system info dictionary, exposed as
 * annotated bean properties. getUCS builds a fixed instance from two class-level string constants
 * with supplement 0.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
* The PDF document's CIDSystemInfo dictionary.
*<br><br>
* <b>Remarks:</b><br>
* The CIDSystemInfo dictionary is defined using BeanProperty annotations.
*/
@AtalaInternal
public class CIDSystemInfo extends PdfDictionaryBase
{
    private String registry;
    private String ordering;
    private int supplement;

    public CIDSystemInfo()
    {
    }

    public CIDSystemInfo(String registry, String ordering, int supplement)
    {
        this.registry = registry;
        this.ordering = ordering;
        this.supplement = supplement;
    }

    @BeanProperty
    final public String getRegistry()
    {
        return registry;
    }

    final public void setRegistry(String value)
    {
        registry = value;
    }

    @BeanProperty
    final public String getOrdering()
    {
        return ordering;
    }

    final public void setOrdering(String value)
    {
        ordering = value;
    }

    @BeanProperty
    final public int getSupplement()
    {
        return supplement;
    }

    final public void setSupplement(int value)
    {
        supplement = value;
    }

    /**
     * Built once when the class loads; getUCS reads both entries.
     */
    private static final String[] strings = new String[] {decode(""), decode("")};

    // Decodes an obfuscated string constant.
    private static String decode(String encoded)
    {
        // Each char is XORed with one of five keys cycled by its index modulo 5; for example,
        // index 6 gives 6 % 5 = 1 and uses key 32.
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public static CIDSystemInfo getUCS()
    {
        // strings[1] becomes the registry and strings[0] the ordering. Each call returns a new
        // instance, so changes to one result do not affect later ones.
        return new CIDSystemInfo(strings[1], strings[0], 0);
    }
}
