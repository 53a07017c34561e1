/*
 * Keeps one AnnotationProxy per XrefEntry for one document, creating each on first request and
 * returning that same instance on later requests for the entry.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

@AtalaInternal
public class ProxyCache
{
    /**
     * Keys match by XrefEntry equals and hashCode; there is no locking, so concurrent callers must
     * synchronize themselves.
     */
    private HashMap<XrefEntry, com.ixleza.pdfdoc.midlevel.AnnotationProxy> proxies;
    private com.ixleza.pdfdoc.midlevel.PdfDocument2 document;
	private final static String nullArgumentMessage;

	//Decodes the string constant.
	static
	{
		char[] dst = "".toCharArray();
		int len = dst.length;
		int i = 0;
		do
		{
			switch (i % 5)
			{
			case 0:
				dst[i] = (char)(dst[i] ^ 51);
				break;
			case 1:
				dst[i] = (char)(dst[i] ^ 24);
				break;
			case 2:
				dst[i] = (char)(dst[i] ^ 70);
				break;
			case 3:
				dst[i] = (char)(dst[i] ^ 4);
				break;
			default:
				dst[i] = (char)(dst[i] ^ 105);
			}
			i++;
		}
		while (i < len);
		nullArgumentMessage = new String(dst).intern();
	}
	
    public ProxyCache(com.ixleza.pdfdoc.midlevel.PdfDocument2 doc)
    {
    	proxies = new HashMap<>();
        this.document = doc;
    }

    public final com.ixleza.pdfdoc.midlevel.AnnotationProxy getProxy(XrefEntry xref)
    {
        if (xref == null)
            throw new IllegalArgumentException(nullArgumentMessage);

        com.ixleza.pdfdoc.midlevel.AnnotationProxy result = null;
        
        result = proxies.get(xref);
        // A miss builds the proxy with this cache's document and stores it before returning.
        if (result == null)
        {
            result = new com.ixleza.pdfdoc.midlevel.AnnotationProxy(document, xref);
            proxies.put(xref, result);
        }
        return result;
    }
}
