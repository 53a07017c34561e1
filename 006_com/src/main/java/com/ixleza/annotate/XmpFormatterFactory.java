/*
 * Chooses which XMP formatter handles a parsed DOM document by checking the elements that carry
 * one tagged name. Each element's about-style attribute is tested against two prefixes through
 * matchesAttributePrefix. The DotImage prefix is tried before the Jolt prefix on every element.
 * The first element that matches decides the result. Tag names, attribute names and prefixes come
 * from a five-entry static table filled at class initialization.
 */
package com.ixleza.annotate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

////<summary>
//// Constructs an XmpFormatter for the given
//// XML document.
//// </summary>
public class XmpFormatterFactory
{
    public static XmpFormatter2 getFormatterForDocument(Document document)
    {
    	NodeList children = document.getElementsByTagName(strings[4]);
    	// Elements are scanned in document order, so an earlier element's match beats any later
    	// one.
    	for (int i = 0; i < children.getLength(); i++) {
    		if (isDotImage(children.item(i))) {
    			return new DotImageXmpFormatter();
    		}
    		if (isJoltImage(children.item(i))) {
    			return new JoltXmpFormatter();
    		}
        }

        // When no element matches either prefix, or no such element exists, the Jolt formatter is
        // the default.
        return new JoltXmpFormatter();
    }
    /**
     * Compares only when a marker attribute is present; the prefix test is then made against a
     * second attribute's value, not the marker's.
     */
    private static boolean matchesAttributePrefix(Node rootItem, String value)
    {
        // A null node or one without attributes never matches.
        if (rootItem == null || rootItem.getAttributes() == null)
            return false;

        if (rootItem.getAttributes().getNamedItem(strings[2]) != null)
        {
            Node descriptionAbout = rootItem.getAttributes().getNamedItem(strings[1]);
            
            if (descriptionAbout.getNodeValue().startsWith(value))
            {
                return true;
            }
        }

        return false;
    }
    /**
     * Both public checks share one prefix test and differ only in the prefix taken from the table.
     */
    public static boolean isDotImage(Node rootItem)
    {
        return matchesAttributePrefix(rootItem, strings[3]);
    }
    public static boolean isJoltImage(Node rootItem)
    {
        return matchesAttributePrefix(rootItem, strings[0]);
    }

    private static final String[] strings;
    static
    {
        // Five entries, filled in index order until index reaches 4.
        String[] decoded = new String[5];
        int index = -1;
        String encoded = "";
        while (true)
        {
            ++index;
            final char[] charArray = encoded.toCharArray();
            final int length = charArray.length;
            // XOR every character with a repeating five-value key
            int position = 0;
            do
            {
                int key;
                switch (position % 5)
                {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 38;
                        break;
                    case 2:
                        key = 85;
                        break;
                    case 3:
                        key = 27;
                        break;
                    default:
                        key = 118;
                        break;
                }
                charArray[position] = (char)(charArray[position] ^ key);
                position++;
            }
            while (position < length);
            decoded[index] = new String(charArray).intern();
            if (index == 4)
            {
                break;
            }
            encoded = "";
        }
        strings = decoded;
    }
}
