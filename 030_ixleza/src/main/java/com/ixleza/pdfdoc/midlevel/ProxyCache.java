package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/**
 * A class to ensure that PageReferences always point to the same PdfObject, to
 * avoid having multiple objects that logically represent the same file object.
 *
 */
@AtalaInternal
public class ProxyCache
{
    /**
     * The owning PdfDocument.
     */
    private PdfDocument owner;
    /**
     * The cache of reference objects.
     */
    private HashMap<XrefEntry, PageReference> proxies = 
        new HashMap<XrefEntry, PageReference>();
    
    /**
     * Custom exception message.
     */
    private static final String TEXT;

    // The string is stored XOR-masked with a rolling five-value key.
    static
    {
        char[] chars = "".toCharArray();
        int i = 0;
        do
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 81;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        while (i < chars.length);
        TEXT = new String(chars).intern();
    }
    
    public ProxyCache(PdfDocument doc)
    {
        this.owner = doc;
    }
    
    public final PageReference getProxy(XrefEntry xe)
    {
        if (xe == null)
            throw new IllegalArgumentException(TEXT);
        
        PageReference proxy = proxies.get(xe);
        if (proxy == null)
        {
            proxy = new PageReference(owner, xe);
            proxies.put(xe, proxy);
        }
        return proxy;
    }
}
