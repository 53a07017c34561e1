package com.ixleza.annotate;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Determines what type of deserializer should be used
 * given a specific document.
 *
 */
public class XmpFormatterFactory {

    /**
     * Creates the appropriate deserializer for a given document.
     * @param doc the document to inspect
     * @return AbstractNodeDeserializer for the document.
     */
    public static AbstractNodeDeserializer getFormatterForDocument(Document doc) {
	NodeList n = doc.getElementsByTagName(strings[2]);
	for (int i = 0; i < n.getLength(); ++i) {
	    if (isDotImage(n.item(i))) {
		return new LayeredNodeDeserializer();
	    }
	    else if (isJoltImage(n.item(i))) {
		return new SimpleNodeDeserializer();
	    }
	}

	return new SimpleNodeDeserializer();
    }

    private static boolean hasAttributeStartingWith(Node node, String startsWith) {
	if (node != null &&
		node.getAttributes() != null &&
		node.getAttributes().getNamedItem(strings[1]) != null) {
	    Node xmlns = node.getAttributes().getNamedItem(strings[0]);
	    if( xmlns.getNodeValue().startsWith(startsWith) ) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Determines whether a node represents dotImage.
     * @param node the node to inspect
     * @return true if the node represents a dotImage document.
     */
    public static boolean isDotImage(Node node) {
	return hasAttributeStartingWith(node, strings[4]);
    }

    /**
     * Determines whether a node represents a JoltImage.
     * @param node the node to inspect
     * @return true if the node represents a JoltImage document.
     */
    public static boolean isJoltImage(Node node) {
	return hasAttributeStartingWith(node, strings[3]);
    }
    private static final String[] strings;
    static {
        String[] __s = new String[5];
        int __si = 0;
        int __ss = -1;
        String __sk = "\u001dEK\"";
        decode:
        while (true) {
            char[] __ca = __sk.toCharArray();
            int __cai = 0;
            int __cal = __ca.length;
            // each character is XOR-ed with a key chosen by its position
            do {
                switch (__cai % 5) {
                    case 0: __ca[__cai] = ((char)(__ca[__cai] ^ '!')); break;
                    case 1: __ca[__cai] = ((char)(__ca[__cai] ^ 'F')); break;
                    case 2: __ca[__cai] = ((char)(__ca[__cai] ^ 'X')); break;
                    case 3: __ca[__cai] = ((char)(__ca[__cai] ^ '{')); break;
                    default: __ca[__cai] = ((char)(__ca[__cai] ^ '\u0016')); break;
                }
            } while (++__cai < __cal);
            __sk = new String(__ca).intern();
            switch (__ss) {
                case -1: __s[__si++] = __sk;__sk = "\u000f\u0002\n\u001a";__ss = 0;break;
                case 0: __s[__si++] = __sk;__sk = "\u000f\u0019\u001d&$<*";__ss = 1;break;
                case 1: __s[__si++] = __sk;__sk = "\u0014~\b^\r{y";__ss = 2;break;
                case 2: __s[__si++] = __sk;__sk = "\u0019e\u001a\u001db`{\u001fb";__ss = 3;break;
                case 3: __s[__si++] = __sk;break decode;
            }
        }
        strings = __s;
    }
}
