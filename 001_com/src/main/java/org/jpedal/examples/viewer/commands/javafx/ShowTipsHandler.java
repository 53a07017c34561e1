/*
 * Saves the state of the tip dialog's startup checkbox as a setting each time that checkbox is
 * toggled.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.utils.PropertiesStore;

final class ShowTipsHandler implements EventHandler<ActionEvent> {

    final PropertiesStore settings;

    private static final String prefKey;

    ShowTipsHandler(final PropertiesStore properties) {
        settings = properties;
    }

    @Override
    public void handle(final ActionEvent event) {
        // String.valueOf turns the selection into the text true or false, which is stored under
        // prefKey in the PropertiesStore given to the constructor. The checkbox is read through
        // TipOfTheDay when the event fires, not captured when the handler is built.
        settings.setValue(prefKey, String.valueOf(TipOfTheDay.getShowOnStartup().isSelected()));
    }

    static {
        prefKey = decode("");
    }

    // XOR each character with a repeating five-value key
    private static String decode(final String value) {
        final char[] charArray = value.toCharArray();
        int i = 0;
        do {
            charArray[i] ^= (char) ((i % 5 == 0) ? 18 : ((i % 5 == 1) ? 59 : ((i % 5 == 2) ? 118 : ((i % 5 == 3) ? 93 : 88))));
            i++;
        } while (i < charArray.length);
        return new String(charArray).intern();
    }
}
