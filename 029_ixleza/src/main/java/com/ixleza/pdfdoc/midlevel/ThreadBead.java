/*
 * Describes a thread action whose bead entry is either a bead dictionary or a numeric index.
 * Loading resolves that entry and stores it in one of two fields. Writing emits the dictionary as
 * an indirect reference when present, otherwise the index, and otherwise nothing.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ThreadBead extends DestinationDict
{
	private String fieldName;	
	private CryptFilter bead;
	/**
	 * -1 means no index was given, and the writer treats any negative value as absent.
	 */
	private int beadIndex = -1;
	
	public ThreadBead()
	{
		super();
		// Fixes the action type at construction, so each instance starts as a thread action.
		setS(ActionType.THREAD);
	}
		
	@Override
	protected void initializeProperty(	
			PdfDocument pdf, 
			String mappedPropertyName, 
			PropertyAccessor reflection, 
			FieldDescriptor descriptor,
			PdfObject obj,
			boolean isShortFormName,
			PdfDictionary dict,
			PdfObjectContext everything)
	{
		if (mappedPropertyName.equals(""))
		{
			// Resolves the entry and moves to the context where it was found. A dictionary becomes
			// the bead. A number such as 3 sets beadIndex to 3 and leaves the bead null. Any other
			// type raises PdfException naming that type.
			AtomicReference<PdfObjectContext> context = new AtomicReference<>(everything);
			PdfObject nextObj = pdf.dereferenceFileObjectIfNeeded(obj, context);
			everything = context.get();
			if (nextObj.getType() == PdfObjectType.DICTIONARY) 
				setB((CryptFilter)DestinationIo.fromFilePdfObject(pdf, nextObj, CryptFilter.class, isShortFormName, everything));
			else if (nextObj.getType() == PdfObjectType.NUMBER) 
				setBIndex(((PdfNumber)nextObj).getIValue()); 
			else throw new PdfException(messagePrefix+nextObj.getType().toString());
			return;
		}
		super.initializeProperty(pdf, mappedPropertyName, reflection, descriptor, obj, isShortFormName, dict, everything);
	}
	/**
	 * Built once at class load by XORing each character with a key that cycles through five values
	 * by position.
	 */
	private static final String messagePrefix;
	static {
		char[] buffer = "".toCharArray();
		int pos = 0;
		// the first character is always decoded, the rest while any remain
		do {
			int key;
			switch (pos % 5) {
				case 0: key = 74; break;
				case 1: key = 122; break;
				case 2: key = 98; break;
				case 3: key = 58; break;
				default: key = 27; break;
			}
			buffer[pos] = (char) (buffer[pos] ^ key);
			pos++;
		} while (pos < buffer.length);
		messagePrefix = new String(buffer).intern();
	}
		
	@Override
	protected boolean writeCustomProperty(
			String mappedPropertyName, 
			Object obj, 
			FieldDescriptor descriptor, 
			HashMap<String, PdfValue> existingDictEntries, 
			PdfObjectContext context, 
			PdfDocumentWriter writer) 
					throws IOException 
	{
		if (mappedPropertyName.equals(""))
		{
			// Writes nothing and returns false when there is neither a bead nor a non-negative
			// index. When both are set, the bead reference wins and the index is not written.
			if (getB() == null && getBIndex() < 0)
				return false;
			if (getB() != null)
			{
				DestinationIo.writeName(mappedPropertyName, context, writer);
				DestinationIo.writeReferencedObject(getB(), context, writer);
				return true;
			}
			return DestinationIo.writeNumberOptional(mappedPropertyName, getBIndex(), context, writer, true);
		}
		return super.writeCustomProperty(mappedPropertyName, obj, descriptor, existingDictEntries, context, writer);	
	}
	
	@DictEntry(flags=4)
	public final String getF()
	{
		return this.fieldName;
	}
	
	public final void setF(String fieldName)
	{
		this.fieldName = fieldName;
	}
	
	@DictEntry(flags=6)
	public final CryptFilter getB()
	{		
		return this.bead;
	}
	
	public final void setB(CryptFilter bead)
	{
		this.bead = bead;
	}

	public final int getBIndex()
	{
		return this.beadIndex;
	}
	
	public final void setBIndex(int beadIndex)
	{
		this.beadIndex = beadIndex;
	}
}
