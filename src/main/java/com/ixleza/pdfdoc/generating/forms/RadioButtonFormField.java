package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldFlag;

/**
 * A group of radio buttons: at most one of its widgets is on.
 */
public class RadioButtonFormField extends BaseButtonFormField {
	public RadioButtonFormField() {
		// The Radio flag makes the widgets of the group mutually exclusive.
		setFlag(FieldFlag.RADIO, true);
	}
}
