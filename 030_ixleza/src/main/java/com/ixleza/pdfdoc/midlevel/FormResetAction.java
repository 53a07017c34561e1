/*
 * Models a form reset action holding a field list and a set of form flags, and writes it through
 * the BaseAction property hooks. writeCustomProperty handles one property name itself and passes
 * every other name to the base class.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.internals.ObjectList;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;

@AtalaInternal
public class FormResetAction extends BaseAction {

	private static final String PROPERTY_NAME = decode("");

	// Encoded string constants are XOR-decoded when the class is loaded.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 95;
					break;
				case 1:
					mask = 111;
					break;
				case 2:
					mask = 76;
					break;
				case 3:
					mask = 77;
					break;
				default:
					mask = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
	
	public FormResetAction() {
		// The action type is fixed here, so every instance starts as a reset-form action.
		setS(ActionType.RESET_FORM);
	}
	
	@Override
	protected boolean writeCustomProperty(String name, Object provider, ObjectCopyTracker tracker, HashMap<String, PdfValue> hash, CrossRefEntry parent, PdfDocumentWriter writer) throws IOException {
		if (name.equals(PROPERTY_NAME)) {
			// A null or empty field list returns false at once, so nothing is written for this
			// property.
			if (getFields() != null && getFields().size() != 0) {
				for (Object fieldObj : getFields()) {
					// Only non-String entries get a writer reference before the property is
					// written; String entries pass through as they are.
					if (!(fieldObj instanceof String))
						writer.getReference(fieldObj);
				}
			}
			else {
				return false;
			}
			
			// Clearing bit 2 on a copy leaves the caller's tracker unchanged, e.g. flags 3 become
			// 1 only for this write.
			ObjectCopyTracker newTracker = new ObjectCopyTracker(tracker);
			newTracker.setFlags(newTracker.getFlags() & ~2);
			
			return super.writeProperty(name, provider, newTracker, hash, parent, writer);
		}
		else {
			return super.writeCustomProperty(name, provider, tracker, hash, parent, writer);
		}
	}

	private EnumSet<FormFlag> flags;
	private ObjectList fields;

	@PdfProperty(flags=2)
	public final ObjectList getFields() {
		return fields;
	}

	public final void setFields(ObjectList fields) {
		this.fields = fields;
	}

	@PdfProperty(flags=544, elementClass=FormFlag.class)
	public final EnumSet<FormFlag> getFlags() {
		return flags;
	}

	public final void setFlags(EnumSet<FormFlag> value) {
		// Stores a copy, so later changes to the caller's set don't affect this action; a null
		// argument throws.
		flags = EnumSet.copyOf(value);
	}

	public static EnumSet<FormFlag> defaultFlags() {
		// Returns a new empty set on each call.
		return EnumSet.noneOf(FormFlag.class);
	}
}
