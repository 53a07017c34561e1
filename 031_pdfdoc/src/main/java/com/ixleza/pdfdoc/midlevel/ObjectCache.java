/*
 * Hands out one shared PdfName per distinct string, creating and storing it on the first request.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

@AtalaInternal
public class ObjectCache
{
    static HashMap<String, PdfName> cache = new HashMap<String, PdfName>();
    static Object lock = new Object();
    public static PdfName fromString(String value)
    {
    	PdfName name = null;
        // Lookup and insert share one lock, so concurrent callers never build two names for one
        // string.
        synchronized (lock)
        {
            if(cache.containsKey(value))
            {
            	return cache.get(value);
            }
            name = new PdfName(value);
            cache.put(value, name);
            return name;
        }
    }

}
