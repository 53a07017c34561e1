package org.jpedal.examples.canoo.server.customcomponents;

import com.ulcjava.base.application.ULCRadioButton;

import org.jpedal.objects.raw.FormObject;

/**
 * Server-side RadioButton for a PDF form field: selected when the field's value is its on state.
 */
public class SULCRadioButton extends ULCRadioButton {

    public SULCRadioButton(final FormObject form) {
        // A field with no on state is never selected. The state is read once, when the button is
        // made.
        final String onState = form.getNormalOnState();
        setSelected(onState != null && onState.equals(form.getSelectedItem()));
    }
}
