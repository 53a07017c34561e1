/*
 * Holds an optional base URI on a CryptFilter subtype and changes how one property is set up from
 * a realized PDF object.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.ResourcePropertyInfo;
import com.ixleza.products.AtalaInternal;

import java.net.URI;

@AtalaInternal
public class DocumentBaseUri extends CryptFilter {
    private URI baseUri;
    
    @ResourceExclude(flags = 4)
    public final URI getBase() 
    {
        return baseUri;
    }
    
    public final void setBase(URI baseUri) 
    {
        this.baseUri = baseUri;
    }

    @Override
    protected boolean initializePropertyFromRealizedObject(PdfDocument parentSite, String propertyName, ResourcePropertyInfo resourcePropertyInfo, PdfPropertyInfo anno, Object value) 
    {
        // For the property named by the constant, success means only that the realized value is
        // non-null, and this method does not store it.
        if (propertyName.equals(nullCheckedPropertyName)) {
            return (value != null);
        } 
        else {
            // Every other property uses the superclass handling.
            return super.initializePropertyFromRealizedObject(parentSite, propertyName, resourcePropertyInfo, anno, value);
        }
    }
    private static final String nullCheckedPropertyName;
    // Decodes the class's string constant.
    static {
        char[] chars = "".toCharArray();
        int[] key = { 39, 124, 125, 60, 38 };
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char)(chars[i] ^ key[i % 5]);
        }
        nullCheckedPropertyName = new String(chars).intern();
    }
}
