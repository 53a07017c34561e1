package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/**
 * Class for holding the PdfPages associated with particular PdfObjectContexts
 */
@AtalaInternal
public class ProxyCache {

    private PdfReader document;

    private HashMap<PdfObjectContext, PdfPage> proxies = new HashMap<PdfObjectContext, PdfPage>();
    
    /**
     * Constructs the cache with the given document
     * 
     * @param doc the document to use
     */
    public ProxyCache(PdfReader doc) {
        document = doc;
    }
    
    private static final String nullMessage;
    
    static {
        nullMessage = decode("");
    }

    // strings are stored XOR-encoded with a five character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Acquire the page associated with the PdfObjectContext.  The page may exist in the
     * cache or may be created as a result of this call.
     *
     * @param page the PdfObjectContext to use
     * @return the page that can be used
     */
    public final PdfPage getProxy(PdfObjectContext page) {
        if (page == null) {
            throw new IllegalArgumentException(nullMessage);
        }
        PdfPage p = proxies.get(page);
        if (p == null) {
            p = new PdfPage(document, page);
            proxies.put(page, p);
        }
        return p;
    }
}
