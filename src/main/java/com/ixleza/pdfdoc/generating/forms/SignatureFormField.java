package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldType;

/**
 * A signature field (FT Sig): the place of a digital signature.
 */
public class SignatureFormField extends BaseFormField {
	@Override
	public FieldType getFieldType() {
		// FT Sig; the field's value is the signature dictionary.
		return FieldType.SIGNATURE;
	}
}
