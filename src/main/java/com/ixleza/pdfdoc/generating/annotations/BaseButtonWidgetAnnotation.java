package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.FieldType;
import com.ixleza.products.AtalaInternal;

/**
 * The widget of a button field: a check box, radio button or push button.
 */
public abstract class BaseButtonWidgetAnnotation extends BaseWidgetAnnotation {
	@Override
	@AtalaInternal
	public FieldType getFieldType() {
		// Every button widget reports this same field type, whatever its kind.
		return FieldType.BUTTON;
	}
}
