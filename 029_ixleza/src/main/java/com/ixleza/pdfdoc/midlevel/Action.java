/*
 * Models a PDF action dictionary that can chain to further actions. Loading turns the chained
 * entry into a list of Action objects and accepts either one dictionary or an array of them.
 * Writing emits that list as an array of references, and skips the entry when the list is empty.
 * performAction runs this action's own step through the overridable llPerformAction, then walks
 * the chained actions depth first. A per-instance flag stops an action that is already running
 * from being entered again.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.internals.reflection.PropertyAccessor;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.internals.FlateDecodeFilter;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class Action extends CryptFilter
{
	/**
	 * Runs llPerformAction first, then each chained element that is an Action, in list order;
	 * other elements are skipped. The flag is cleared in finally, so an exception still leaves the
	 * action runnable later.
	 */
	public final void performAction(PdfDocument doc)
	{
		// guards against cycles in the chain of next actions
		if (performing) return;
		try {
			performing = true;
			llPerformAction(doc);
			if (getNext() != null) for (Object a : getNext()) if (a instanceof Action) ((Action)a).performAction(doc);
		} finally {
			performing = false;
		}
	}
	
	/**
	 * Hook for subclasses; here it does nothing, so a plain Action only forwards to its chained
	 * actions.
	 */
	protected void llPerformAction(PdfDocument doc)
	{
	}
	
	/**
	 * True only while performAction for this instance is on the call stack.
	 */
	private boolean performing;
	
	@Override
	protected void initializeProperty(	PdfDocument pdf, String mappedPropertyName, PropertyAccessor reflection, FieldDescriptor descriptor, 
										PdfObject obj, boolean shortFormName, PdfDictionary dict, PdfObjectContext everything)
	{		
		final String nextName = strings[4];
		// For the chained-actions entry, a single dictionary is wrapped in a one-element array so
		// both forms load the same way, and any other non-array type raises PdfException naming
		// that type. Returning early keeps the base class from also handling the entry.
		if (mappedPropertyName.equals(nextName))
		{
			obj = pdf.dereferenceFileObjectIfNeeded(obj, new AtomicReference<>(everything));
			if (obj.getType() == PdfObjectType.DICTIONARY) obj = new PdfArray(new PdfObject[] { obj });
			if (!(obj instanceof PdfArray)) throw new PdfException(strings[5]+obj.getType().toString());
			PdfArray actions = (PdfArray)obj;
			FlateDecodeFilter actionList = new FlateDecodeFilter();
			for (int i = 0; i < actions.length(); i++)
				actionList.add(loadAction(pdf, everything, actions.get(i)));
			setNext(actionList);
			return;
		}
		super.initializeProperty(pdf, mappedPropertyName, reflection, descriptor, obj, shortFormName, dict, everything);
	}
	
	/**
	 * Resolves one element through its own context holder, so the dictionary is built in the
	 * context where it was found. A non-dictionary, or a result that is null or not an Action,
	 * raises PdfException.
	 */
	private Action loadAction(PdfDocument pdf, PdfObjectContext context, PdfObject obj)
	{
		AtomicReference<PdfObjectContext> newContext = new AtomicReference<>(context);
		PdfObject nextObj = pdf.dereferenceFileObjectIfNeeded(obj, newContext);
		if (nextObj.getType() != PdfObjectType.DICTIONARY) throw new PdfException(strings[2]+nextObj.getType().toString());
		CryptFilter newAction = CryptFilter.fromFilePdfDict(pdf, (PdfDictionary)nextObj, Action.class, newContext.get());
		if (!(newAction instanceof Action)) throw new PdfException(strings[3]+((newAction == null) ? strings[1] : newAction.getClass().getName()));
		return (Action)newAction;
	}
	/**
	 * Filled once at class load: each character is XORed with a key that cycles through five
	 * values by position. The state switch stores each result in the next slot, from 0 to 5 in
	 * order.
	 */
	private static final String[] strings;
	static { String[] tmp = new String[6];
	String msg = "";
	int state = -1;
	int idx = 0;
	while (true) {
		char[] buffer = msg.toCharArray();
		int pos = 0;
		// the first character is always decoded, the rest while any remain
		do {
			int key;
			switch (pos % 5) {
				case 0: key = 23; break;
				case 1: key = 3; break;
				case 2: key = 67; break;
				case 3: key = 12; break;
				default: key = 29; break;
			}
			buffer[pos] = (char) (buffer[pos] ^ key);
			pos++;
		} while (pos < buffer.length);
		String str = new String(buffer).intern();
		switch (state) {
			case 0: tmp[idx] = str; state = 1; idx=2; msg=""; continue;
			case 1: tmp[idx] = str; state = 2; idx=3; msg=""; continue;
			case 2: tmp[idx] = str; state = 3; idx=4; msg=""; continue;
			case 3: tmp[idx] = str; state = 4; idx=5; msg=""; continue;
			case 4: tmp[idx] = str; break;
			default: tmp[idx] = str; state = 0; idx=1; msg=""; continue;
		}
		break;
	}
	strings = tmp;
	}
	@Override
	protected boolean writeCustomProperty(String mappedPropertyName, Object obj, FieldDescriptor descriptor,
			HashMap<String, PdfValue> existingDictEntries, PdfObjectContext context, PdfDocumentWriter writer)
			throws IOException 
	{
		if (mappedPropertyName.equals(strings[0]))
		{
			// An absent or empty chain writes nothing and returns false.
			if (this.getNext() == null || this.getNext().size() == 0) return false;
			DestinationIo.writeName(mappedPropertyName, context, writer);
			DestinationIo.writeArrayOfReferences(this.getNext(), context, writer);
			return true;
		}
		return super.writeCustomProperty(mappedPropertyName, obj, descriptor, existingDictEntries, context, writer);
	}
	
	/**
	 * Always reports the action type constant, whatever the loaded dictionary held.
	 */
	@DictEntry(flags=8)
	public final PdfSignatureType getType()
	{
		return PdfSignatureType.ACTION;
	}
	
	ActionType actionType;
	
	@DictEntry(flags=12)
	public final ActionType getS()
	{
		return actionType;
	}
	
	public final void setS(ActionType actionType)
	{
		this.actionType = actionType;
	}
	
	private FlateDecodeFilter next;	
	
	@DictEntry(flags=6, version=1.2)
	public final FlateDecodeFilter getNext()
	{
		return next;
	}
	
	public final void setNext(FlateDecodeFilter next)
	{
		this.next = next;
	}
	
}
