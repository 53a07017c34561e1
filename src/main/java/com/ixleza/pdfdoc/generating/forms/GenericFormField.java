package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A field without a type of its own: a node of the field tree that groups the fields and widgets under it.
 */
public class GenericFormField extends BaseFormField {
	@Override
	public FieldType getFieldType() {
		// NONE: a grouping node has no FT of its own.
		return FieldType.NONE;
	}
}
