/*
 * Represents a PDF name whose instances are shared per string through a lock-guarded static cache.
 * Names are compared and hashed by their text, and are written to a document writer either inline
 * or as a referenced object definition.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

/** A PDF name. Instances are shared through {@link #fromString(String)}.
 */
@AtalaInternal
public class PdfName2 implements StreamWritable
{
    private String name;

    static Object lock;
    static HashMap<String, PdfName2> cache;
    
    @Override
    public void toStream(XrefEntry ref, PdfDocumentWriter doc) {
        try
        {
            // When the writer holds a reference for this name, that reference replaces the passed
            // one and the name is wrapped in a definition begin and end; otherwise it is written
            // inline with the given entry.
            if(doc.hasReference(this))
            {
                ref = doc.getReference(this);
                ObjectCodec.writeReferenceDefinitionBegin(this, ref, doc);
            }
            ObjectCodec.writeName(getName(), ref, doc);
            if(doc.hasReference(this))
            {
                ObjectCodec.writeReferenceDefinitionEnd(this, ref, doc);
            }
        }
        catch(IOException ie)
        {
            // I/O failures surface as an unchecked PdfException carrying the name and the cause's
            // message.
            throw new PdfException(messages[0] + this.toString() + messages[1] + ie.getMessage());
        }

    }
    @Override
    public String toString()
    {
        return getName();
    }
    /**
     * Gets the PDF name associated with this object.
     */
    public final String getName() { return this.name; }

    /**
     * Only the constructor calls this, so a name's text never changes after creation, which keeps
     * hashCode and equals stable.
     */
    private final void setName( String value ) { this.name = value; }

    private PdfName2(String name)
    {
        setName(name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null)
        {
            return false;
        }
        if(!(obj instanceof PdfName2))
        {
            return false;
        }

        PdfName2 name = (PdfName2)obj;

        // Equality is by text, so equal names match even when they are distinct instances.
        return this.getName().equals(name.getName());

    }
    
    public static PdfName2 fromString(String name)
    {
    	synchronized(lock)
    	{
	        PdfName2 n = null;
	        n = cache.get(name);
	        if(n == null)
	        {
	        	n = new PdfName2(name);
	        	cache.put(name, n);
	        }
	        return n;
    	}
    }
    
    private final static String [] messages = new String []
    {
    	l(""), //$NON-NLS-1$
    		/* 1 */ l(""), //$NON-NLS-1$
     };
    
    private static String l(String in)
    {
    	char[] chars = in.toCharArray();
    	for(int i=0; i < chars.length; i++)
    	{
    		int mask;
    		switch(i % 5)
    		{
    			case 0:
    				mask = 100;
    				break;
    			case 1:
    				mask = 92;
    				break;
    			case 2:
    				mask = 54;
    				break;
    			case 3:
    				mask = 86;
    				break;
    			default:
    				mask = 62;
    				break;
    		}
    		chars[i] = (char) ((int)chars[i] ^ mask);
    	}
    	return new String(chars).intern();
    }
	static
	{
	    // These are assigned here before any fromString call can run, because class initialization
	    // completes first.
	    cache = new HashMap<String, PdfName2>();
	    lock = new Object();
	}

}
