package org.jpedal.examples.canoo.server.customcomponents;

import com.ulcjava.base.application.ULCCheckBox;

import org.jpedal.objects.raw.FormObject;

/**
 * Server-side CheckBox for a PDF form field: selected when the field's value is its on state.
 */
public class SULCCheckBoxButton extends ULCCheckBox {

    public SULCCheckBoxButton(final FormObject form) {
        // A field with no on state is never selected. The state is read once, when the box is
        // made.
        final String onState = form.getNormalOnState();
        setSelected(onState != null && onState.equals(form.getSelectedItem()));
    }
}
