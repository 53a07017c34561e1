/*
 * Models a hide action whose target can take one of three forms: a single annotation, a text
 * string, or a list of annotations and strings. When reading, initializeProperty resolves the
 * stored object and fills the field that matches its type, with readItem handling each list
 * element. When writing, writeCustomProperty emits the first non-null target and fails if none is
 * set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/**

* Represents a hide action in the PDF.
 */
@AtalaInternal
public class HideAction extends Action
{
	/**
	 * Besides the action type, the hidden flag ends up true here, the same as its field
	 * initializer and defaultH.
	 */
	public HideAction()
	{
		setS(ActionType.HIDE);
		setH(true);
	}
	
	// T as a single annotation dictionary
	@PdfProperty(flags=2)
	public final Annotation getT() { return target; }
	public final void setT(Annotation value) { target = value; }
	private Annotation target;
	
	// T as a text string
	public final String getTString() { return targetString; }
	public final void setTString(String value) { targetString = value; }
	private String targetString;
	
	public final com.ixleza.pdfdoc.internals.ObjectList getTList() { return targetList; }
	public final void setTList(com.ixleza.pdfdoc.internals.ObjectList value) { targetList = value; }
	com.ixleza.pdfdoc.internals.ObjectList targetList;
	
	public static boolean defaultH() { return true; }
	@PdfProperty(flags=4)
	public final boolean getH() { return hidden; }
	public final void setH(boolean value) { hidden = value; }
	private boolean hidden = true;

	// write the target, which may be a single annotation, a string or a list
	@Override
	protected boolean writeCustomProperty(
			String typeName, 
			Object owner,
			PropertyInfo writeContext, 
			HashMap<String, PdfValue> objects,
			XrefEntry xref, 
			PdfDocumentWriter writer) throws IOException
	{
		// Only this one property name is handled here, and every other name goes to the base
		// writer. Targets are checked in the order annotation, string, list, so if several are set
		// only the first is written.
		if (typeName.equals(""))
		{
			// The name goes out before any check, so the exception below fires after it has
			// already been written.
			ObjectCodec.writeName(typeName, xref, writer);
		
			if (getT() != null)
			{
				ObjectCodec.writeReferencedObject(getT(), xref, writer);
				return true;
			}
			else if (getTString() != null)
			{
				ObjectCodec.writeObject(getTString(), xref, writer, new PropertyInfo());
				return true;
			}
			else if (getTList() != null)
			{
				ObjectCodec.writeArrayOfReferences(getTList(), xref, writer);
				return true;
			}
			// All three target forms are null at this point.
			throw new PdfException(strings[2]);
		}
		else
			return super.writeCustomProperty(typeName, owner, writeContext, objects, xref, writer);			
	}
	
	// override the target initializer
	@Override
	protected void initializeProperty(PdfDocument2 doc, String propertyName, PropertyAccessor sp,
			PropertyInfo context, PdfObject pdfObject, boolean isIndirect,
			PdfDictionary d, XrefEntry xref)
	{
		// The resolved object's type picks the field to fill: dictionary to T, array to TList,
		// string to TString, and any other type throws.
		if (propertyName.equals(""))
		{
			// The reference serves as an out parameter, because dereferencing can move to another
			// xref entry and the decoding below must use that entry.
			AtomicReference<XrefEntry> xrefRef = new AtomicReference<XrefEntry>(xref); 
			PdfObject resolved = doc.dereferenceFileObjectIfNeeded(pdfObject, xrefRef);
			// get the (potentially) updated xrefentry for this object
			xref = xrefRef.get();
			
			if (resolved.getType() == ObjectType.DICTIONARY)
			{
				
				setT((Annotation)DictCodec.fromFilePdfDict(doc, (PdfDictionary)resolved, Annotation.class, true, xref));
			}
			else if (resolved.getType() == ObjectType.ARRAY)
			{
				PdfArray pdfArray = (PdfArray)resolved;
				// Each array element is resolved on its own by readItem, so the list keeps array
				// order and can mix annotations with strings.
				com.ixleza.pdfdoc.internals.ObjectList theListForMySoul = new com.ixleza.pdfdoc.internals.ObjectList();
				for (int i = 0; i < pdfArray.length(); ++i)
					theListForMySoul.add(readItem(doc, xref, pdfArray.get(i)));
				setTList(theListForMySoul);
			}
			else if (resolved.getType() == ObjectType.STRING)
			{
				setTString((String)ObjectCodec.fromFilePdfObject(doc, resolved, null, true, xref));
			}
			else
				throw new PdfException(strings[0] + resolved.getType().toString());
		}
		else
			super.initializeProperty(doc, propertyName, sp, context, pdfObject, isIndirect, d, xref);
	}
	
	/**
	 * Dictionaries become Annotation objects and strings become decoded values, while any other
	 * element type throws.
	 */
	private Object readItem(PdfDocument2 doc, XrefEntry xref, PdfObject item)
	{
		AtomicReference<XrefEntry> xrefRef = new AtomicReference<XrefEntry>(xref); 
		PdfObject item2 = doc.dereferenceFileObjectIfNeeded(item, xrefRef);
		// get the (potentially) updated xrefentry for this object
		xref = xrefRef.get();
		
		if (item2.getType() == ObjectType.DICTIONARY)
			return DictCodec.fromFilePdfDict(doc, (PdfDictionary)item2, Annotation.class, true, xref);
		else if (item2.getType() == ObjectType.STRING)
			return ObjectCodec.fromFilePdfObject(doc, item2, null, true, xref);
		else
			throw new PdfException(strings[1] + item2.getType().toString());
	}

	// decodes an encoded string constant
	private static String decode(String encoded)
	{
		// Each char is XORed with a key chosen by its index mod 5. For example, index 7 gives 7 %
		// 5 = 2, so the key is 18. Applying the same key twice restores the char.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; ++i)
		{
			int key;
			switch (i % 5)
			{
				case 0: key = 58; break;
				case 1: key = 127; break;
				case 2: key = 18; break;
				case 3: key = 83; break;
				default: key = 52; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Built once during class initialization; entries 0 and 1 prefix the bad-type errors and entry
	 * 2 is the missing-target error.
	 */
	private static final String strings[]={
		decode(""),
		decode(""),
		decode("")
	};
}
