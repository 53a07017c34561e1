/*
 * Flips the panel's collapsible pane between hidden and shown on each mouse event, and relabels
 * toggleLabel with one of two looked-up messages.
 */
package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.jpedal.utils.LogUtils;

/**
 * Handles toggling the visibility of the panel's collapsible pane
 */
class ToggleHandler implements EventHandler<MouseEvent> {

    final ViewerSettingsPanel panel;
    /**
     * Starts false, so the first event shows the pane with the message for strings[1]; the next
     * hides it with the one for strings[0].
     */
    boolean toggled;

    ToggleHandler(final ViewerSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void handle(final MouseEvent mouseEvent) {
        if (toggled) {
            panel.toggleLabel.setText(LogUtils.getMessage(strings[0]));
            ViewerSettingsPanel.getCollapsiblePane(panel).setVisible(false);
        } else {
            panel.toggleLabel.setText(LogUtils.getMessage(strings[1]));
            ViewerSettingsPanel.getCollapsiblePane(panel).setVisible(true);
        }

        // Flipped after the update, so it always records whether the pane is now visible.
        toggled = !toggled;
    }

    /**
     * Message keys for the hidden label (index 0) and the shown label (index 1).
     */
    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        final String[] encoded = {"", ""};
        final String[] result = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            // Both strings are XORed with keys cycling by character position modulo 5 (36, 76, 48,
            // 17, 43).
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 36;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 48;
                        break;
                    case 3:
                        key = 17;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            result[n] = new String(chars).intern();
        }
        strings = result;
    }
}
