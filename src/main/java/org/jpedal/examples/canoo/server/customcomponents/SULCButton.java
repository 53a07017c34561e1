package org.jpedal.examples.canoo.server.customcomponents;

import com.ulcjava.base.application.ULCButton;

import org.jpedal.objects.raw.FormObject;

/**
 * Server-side push button for a PDF form field: shows the field's value as its text.
 */
public class SULCButton extends ULCButton {

    /**
     * The text is the field's text string, read once when the button is made.
     */
    public SULCButton(final FormObject form) {
        setText(form.getTextString());
    }
}
