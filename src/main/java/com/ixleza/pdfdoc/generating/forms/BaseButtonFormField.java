package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A button field (FT Btn): a push button, check box or radio button group.
 */
public abstract class BaseButtonFormField extends BaseFormField {
	@Override
	public FieldType getFieldType() {
		// All button kinds share FT Btn; the flags set in the subclasses tell them apart.
		return FieldType.BUTTON;
	}
}
