/*
 * Models a JavaScript action whose script is held either as a text string or as a stream.
 * initializeProperty resolves the stored object and fills the field matching its type.
 * writeCustomProperty writes the stream when present, otherwise the string, and throws if neither
 * is set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**

* Represents a JavaScript action in the PDF.
 */
@AtalaInternal
public class JavaScriptAction extends Action
{
	public JavaScriptAction()
	{
		setS(ActionType.JAVA_SCRIPT);
	}

    /**
     * Chains to the no-argument constructor so the action type is set before the script.
     */
    public JavaScriptAction(String js)
    {
    	this();
    	setJS(js);
    }
    
	// (text string)
	@PdfProperty(flags=2)
	public final String getJS() { return javaScript; }
	public final void setJS(String value) { javaScript = value; }
	private String javaScript;

	// (stream)
	public final PdfStream getJSStream() { return javaScriptStream; }
	public final void setJSStream(PdfStream value) { javaScriptStream = value; }
	private PdfStream javaScriptStream;

	// override the javascript writer to conditionally write javascript streams properly
	@Override
	protected boolean writeCustomProperty(
			String typeName, 
			Object owner,
			PropertyInfo writeContext, 
			HashMap<String, PdfValue> objects,
			XrefEntry xref, 
			PdfDocumentWriter writer) throws IOException
	{
		// The stream takes priority, so when both fields are set the string is never written.
		if (typeName.equals(strings[2]))
		{
			ObjectCodec.writeName(typeName, xref, writer);
		
			if (getJSStream() != null)
			{
				ObjectCodec.writeReferencedObject(getJSStream(), xref, writer);
				return true;
			}
			else if (getJS() != null)
			{
				ObjectCodec.stringWriter(getJS(), xref, writer, new PropertyInfo());
				return true;
			}
			// Neither form is set, and the name has already been written by the time this throws.
			throw new PdfException(strings[1]);
		}
		else
			return super.writeCustomProperty(typeName, owner, writeContext, objects, xref, writer);			
	}
	
	// override the javascript initializer
	@Override
	protected void initializeProperty(PdfDocument2 doc, String propertyName, PropertyAccessor sp,
			PropertyInfo context, PdfObject pdfObject, boolean isIndirect,
			PdfDictionary d, XrefEntry xref)
	{
		if (propertyName.equals(strings[0]))
		{
			// Dereferencing may switch xref entry, and the reference carries the updated entry
			// back so decoding uses it.
			AtomicReference<XrefEntry> xrefRef = new AtomicReference<XrefEntry>(xref); 
			PdfObject resolved = doc.dereferenceFileObjectIfNeeded(pdfObject, xrefRef);
			// get the (potentially) updated xrefentry for this object
			xref = xrefRef.get();
			
			// Types other than string or stream match no branch, so neither script field is
			// assigned and no error is raised.
			if (resolved.getType() == ObjectType.STRING)
			{
				setJS((String)ObjectCodec.fromFilePdfObject(doc, resolved, null, true, xref));
			}
			else if (resolved.getType() == ObjectType.STREAM)
			{
				setJSStream((PdfStream)ObjectCodec.fromFilePdfObject(doc, resolved, PdfStream.class, true, xref));
			}
		}
		else
			super.initializeProperty(doc, propertyName, sp, context, pdfObject, isIndirect, d, xref);
	}

	// decodes an encoded string constant
	private static String decode(String encoded)
	{
		// The key cycles by index mod 5. For example, index 6 gives 6 % 5 = 1, so the key is 88.
		// XORing twice with the same key restores the char, and the result is interned.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 40; break;
				case 1: key = 88; break;
				case 2: key = 17; break;
				case 3: key = 84; break;
				default: key = 61; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static final String strings[]={
		decode(""),
		decode(""),
		decode("")
	};
}
