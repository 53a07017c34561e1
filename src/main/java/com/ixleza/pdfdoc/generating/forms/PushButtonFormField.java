package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldFlag;

/**
 * A push button: it keeps no value, it starts its actions.
 */
public class PushButtonFormField extends BaseButtonFormField {
	public PushButtonFormField() {
		// The Pushbutton flag tells this button type apart; it is set once, here.
		setFlag(FieldFlag.PUSHBUTTON, true);
	}
}
