/*
 * Reads and writes a thread destination dictionary whose action type is set to THREAD on
 * construction. One property is read by hand and may hold either a dictionary, stored as the
 * linked bead through setB, or a number, stored as a bead index. When writing, the linked bead
 * takes precedence over the index, and the property is left out when neither is set.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class ThreadBead extends DestinationDict {

	public ThreadBead()
	{
		setS(ActionType.THREAD);
	}

	@Override
	protected void initializeProperty(PdfDocument2 doc, String name, PropertyAccessor property, PropertyInfo pi, PdfObject fileObj,
			boolean rememberOriginal, PdfDictionary parentDict, XrefEntry parentEntry)
	{
		// Only this property is read by hand; every other name falls through to the inherited
		// reading.
		if (name.equals(""))
		{
			AtomicReference<XrefEntry> tempXref = new AtomicReference<>(parentEntry);
			PdfObject realized = doc.dereferenceFileObjectIfNeeded(fileObj, tempXref);
			XrefEntry tempParent = tempXref.get();
			try
			{
				// A dictionary becomes a DictCodec read with the xref entry left in the holder by
				// dereferencing, and the method returns.
				if (realized.getType() == ObjectType.DICTIONARY)
				{
					setB((DictCodec) ObjectCodec.fromFilePdfObject(doc, realized, DictCodec.class, rememberOriginal,
							tempParent));
					return;
				}
			}
			catch (PdfException e)
			{
				throw e;
			}

			try
			{
				// A number is kept as an int index instead of an object.
				if (realized.getType() == ObjectType.NUMBER)
				{
					setBIndex(((PdfNumber)realized).getIValue());
					return;
				}							
			}
			catch (PdfException e)
			{
				throw e;
			}
			
			// Reached only when the value is neither a dictionary nor a number.
			throw new PdfException(lookupString + realized.getType().toString());
		}
		else
			super.initializeProperty(doc, name, property, pi, fileObj, rememberOriginal, parentDict, parentEntry);
	}

	/**
	 * Minus one marks that no index was read; writeCustomProperty treats any negative value as
	 * absent.
	 */
	private int beadIndex = -1;
	
	@Override
	protected boolean writeCustomProperty(String mappedName, Object value, PropertyInfo pi, HashMap<String, PdfValue> cachedObjects,
			XrefEntry xref, PdfDocumentWriter writer) throws IOException
	{
		if (!mappedName.equals(""))
			return super.writeCustomProperty(mappedName, value, pi, cachedObjects, xref, writer);
		if (getB() == null && getBIndex() < 0)
			return false;
		
		// With both a bead and index 3 set, only the bead reference is written.
		if (getB() != null)
		{
			ObjectCodec.writeName(mappedName, xref, writer);
			ObjectCodec.writeReferencedObject(getB(), xref, writer);
			return true;
		}
		else
			return ObjectCodec.writeNumberOptional(mappedName, getBIndex(), xref, writer, true);
	}

	@PdfProperty(flags = 4)
	public final String getF() { return fileName; }
	public final void setF(String value) { fileName = value; }
	private String fileName;
	
	/**
	 * The first bead in the thread;
	 */
	@PdfProperty(flags = 6)
	public final DictCodec getB() { return linkedBead; }
	public final void setB(DictCodec value) { linkedBead = value; }
	private DictCodec linkedBead;
	
	
	/**
	 * Has no PdfProperty annotation; the custom read and write paths above set and read it.
	 */
	public final int getBIndex() { return beadIndex; }
	public final void setBIndex(int value) { beadIndex = value; }

	// strings are stored XOR-masked with a cycle of five keys
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 65;
				break;
			case 1:
				key = 71;
				break;
			case 2:
				key = 124;
				break;
			case 3:
				key = 50;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Holds the single message prefix used when the bead value has an unexpected type.
	 */
	private static final String lookupString;
	static {
		lookupString = decode("");
	}
}
