/*
 * Reads, runs and writes an action dictionary together with its chain of follow-up actions. While
 * reading, initializeProperty intercepts one property: it dereferences the value, wraps a lone
 * dictionary in a one-element array, and turns each element into an Action through readChildAction
 * before storing the list with setNext. While writing, writeCustomProperty emits that list as an
 * array of references, or nothing when it is empty. performAction runs this action's own step and
 * then walks the chain.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.MLActionList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class Action extends DictCodec {

	/**
	 * Runs llPerformAction first, then recurses into each element of the next list that is an
	 * Action, skipping any other element. The performing flag makes a chain that leads back to an
	 * action still in progress return at once instead of recursing without end.
	 */
	public final void performAction(PdfDocument2 doc)
	{
		try
		{
			if (!performing)
			{
				try
				{
					performing = true;
					llPerformAction(doc);
					if (getNext() != null)
					{
						for (Object item : getNext())
						{
							if (item instanceof Action)
								((Action) item).performAction(doc);
						}
					}
				}
				finally
				{
					// Cleared in finally so that an action whose step or chain throws can still be
					// performed again later.
					performing = false;
				}
			}
		}
		catch (PdfException e)
		{
			throw e;
		}
	}

	/**
	 * Does nothing here; subclasses override it with the action's own work, which always runs
	 * before the next actions.
	 */
	protected void llPerformAction(PdfDocument2 doc)
	{
	}
	
	private boolean performing;
	
	@Override
	protected void initializeProperty(PdfDocument2 doc, String name, PropertyAccessor property, PropertyInfo pi, PdfObject fileObj,
			boolean rememberOriginal, PdfDictionary parentDict, XrefEntry parentEntry)
	{
		// Only this property name is read by hand; every other property goes through the inherited
		// reflection-based reading.
		if (name.equals(lookupStrings[4]))
		{
			AtomicReference<XrefEntry> tempXref = new AtomicReference<>(parentEntry);
			PdfObject realized = doc.dereferenceFileObjectIfNeeded(fileObj, tempXref);

			// a single action dictionary is accepted too and wrapped in an array
			if (realized.getType() == ObjectType.DICTIONARY)
				realized = new PdfArray(new PdfObject[] { realized });
			try
			{
				// A value that is neither an array nor a dictionary, such as a number, fails with
				// a PdfException naming the type that was found.
				if (!(realized instanceof PdfArray))
					throw new PdfException(lookupStrings[3] + realized.getType().toString());
			}
			catch (PdfException e)
			{
				throw e;
			}
						
			PdfArray arr = (PdfArray) realized;
			MLActionList actualList = new MLActionList();
			// Elements keep their file order; one bad element throws and aborts the whole list, so
			// setNext is never reached.
			for (int i = 0; i < arr.length(); ++i)
				actualList.add(readChildAction(doc, parentEntry, arr.get(i)));
			setNext(actualList);
		}
		else
			super.initializeProperty(doc, name, property, pi, fileObj, rememberOriginal, parentDict, parentEntry);
	}
	
	/**
	 * Dereferences one array element, requires a dictionary, builds a codec with Action as the
	 * expected class using the xref entry left in the holder, and rejects a null or non-Action
	 * result.
	 */
	private Action readChildAction(PdfDocument2 doc, XrefEntry parentEntry, PdfObject item)
	{
		AtomicReference<XrefEntry> tempXref = new AtomicReference<>(parentEntry);
		PdfObject realized = doc.dereferenceFileObjectIfNeeded(item, tempXref);
		try
		{
			if (realized.getType() != ObjectType.DICTIONARY)
				throw new PdfException(lookupStrings[2] + realized.getType().toString());
		}
		catch (PdfException e)
		{
			throw e;
		}

		DictCodec itemCodec = DictCodec.fromFilePdfDict(doc, (PdfDictionary)realized, Action.class, tempXref.get());
		try
		{
			if (!(itemCodec instanceof Action))
				throw new PdfException(lookupStrings[0] + (itemCodec == null ?
						lookupStrings[1] : itemCodec.getClass().getName()));
		}
		catch (PdfException e)
		{
			throw e;
		}

		return (Action) itemCodec;
	}
	
	@Override
	protected boolean writeCustomProperty(String mappedName, Object value, PropertyInfo pi, HashMap<String, PdfValue> cachedObjects,
			XrefEntry xref, PdfDocumentWriter writer) throws IOException
	{
		// A null or empty next list writes nothing and returns false; otherwise the name is
		// followed by an array of references.
		if (mappedName.equals(lookupStrings[5]))
		{
			if (getNext() == null || getNext().size() == 0)
				return false;
			else {
				ObjectCodec.writeName(mappedName, xref, writer);
				ObjectCodec.writeArrayOfReferences(getNext(), xref, writer);
				return true;
			}

		}
		else
			return super.writeCustomProperty(mappedName, value, pi, cachedObjects, xref, writer);
	}
	
	@PdfProperty(flags = 8)
	public final DictType getType()
	{ return DictType.ACTION; }
	
	/**
	 * The type of action represented by this instance
	 */
	@PdfProperty(flags = 12)
	public final ActionType getS() { return actionType; }
	public final void setS(ActionType value) { actionType = value; }
	ActionType actionType;

	/**
	 * The sequence of actions to be performed after the action represented by this
	 * instance is completed
	 */
	@PdfProperty(flags = 6, version = 1.2)
	public final MLActionList getNext() { return nextActions; }
	public final void setNext(MLActionList value) { nextActions = value; }
	private MLActionList nextActions;
	
	// strings are stored XOR-masked with a cycle of five keys
	private static String decode(String encoded)
	{
		// Each char is XORed with a key picked by its position mod 5; index 7, for example, gives
		// 7 % 5 = 2 and key 89.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 24;
				break;
			case 1:
				key = 105;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 57;
				break;
			default:
				key = 68;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal decoded strings share one instance.
		return new String(chars).intern();
	}
	
	/**
	 * Filled in index order by the static block; slots 0 to 3 feed error messages and slots 4 and
	 * 5 are property names.
	 */
	private static final String[] lookupStrings;
	static {
		String[] strings = new String[6];
		int index = 0;
		
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		strings[index++] = decode("");
		lookupStrings = strings;
	}
}
