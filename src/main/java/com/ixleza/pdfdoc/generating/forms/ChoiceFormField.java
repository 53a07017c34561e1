package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A choice field (FT Ch): a list box or combo box of options.
 */
public class ChoiceFormField extends BaseFormField {
	@Override
	public FieldType getFieldType() {
		// Whether the field is a list box or a combo box is a field flag, not the type.
		return FieldType.CHOICE;
	}
}
