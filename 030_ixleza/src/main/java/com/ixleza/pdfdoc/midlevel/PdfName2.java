/*
 * Interns PDF name values: fromString hands out one shared instance per distinct string, creating
 * it on first request and keeping it in a static map guarded by a lock. Names hash and compare by
 * their text alone. toStream writes the name through the writer, wrapping it in
 * reference-definition markers when the writer holds a reference for this instance, and turns I/O
 * failures into PdfException.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;

@AtalaInternal
public class PdfName2 implements PdfWritable2
{
	private String				name;
	
	static	Object				lock = new Object();
	/**
	 * Entries are only added, never removed, so every distinct name requested stays cached while
	 * the class is loaded.
	 */
	static	HashMap<String,PdfName2>	cache = new HashMap<String,PdfName2>();

	private	PdfName2( String name )
	{
		super();
		
		setName(name);
	}
	
	@Override
	public void toStream( XrefEntry entry, PdfDocumentWriter pdfWriter )
	{
		try {
			if (pdfWriter.hasReference( this )) {
				// When the writer tracks this name, its own entry replaces the caller's entry for
				// all three write calls.
				entry = pdfWriter.getReference( this );
				IntConverter.writeReferenceDefinitionBegin( this, entry, pdfWriter );
			} 
			IntConverter.writeName( getName(), entry, pdfWriter );
			if (pdfWriter.hasReference(this))
				IntConverter.writeReferenceDefinitionEnd( this, entry, pdfWriter );
		} catch (IOException e) {
			throw new PdfException( strings[0] + 
					toString() + strings[1] + 
					e.getMessage() );
		}
	}

	@Override
	public	String toString()
	{
		return getName();
	}

	public final String getName()
	{
		return name;
	}
	
	private	final void setName( String name )
	{
		this.name = name;
	}
	
	@Override
	public int hashCode()
	{
		return name.hashCode();
	}
	
	@Override
	public	boolean equals( Object obj )
	{
		if (obj == null)
			return false;
		
		if (!( obj instanceof PdfName2 ))
			return false;
		
		PdfName2		theName = (PdfName2)obj;
		
		// Text comparison means equal names match even if built outside the cache, which keeps
		// equals consistent with hashCode.
		return getName().equals( theName.getName() );
	}
	
	public	static	PdfName2	fromString( String name )
	{
		synchronized( lock )
		{
			PdfName2		theName = (PdfName2)cache.get(name);
			// For example, a first fromString("Type") misses and caches a new instance; a second
			// call returns that same object.
			if (theName == null)
			{
				theName = new PdfName2(name);
				cache.put(name,theName);
			}
			
			return theName;
		}
	}
	private static final String[]    strings = {
	    "", "" 
	};
	// Strings are stored XOR-encoded and decoded once when the class is loaded.
	static {
		int length = strings.length;
		for (int i = 0; i < length; i++) {
			char[] array = strings[i].toCharArray();
			for (int k = 0; k < array.length; k++) {
				int j = k % 5;
				array[k] = (char)(array[k] 
						^ ((j==0)?26:(j==1)?6:(j==2)?7:(j==3)?65:3));
			}
			strings[i] = new String(array).intern();
		}
	}
}
