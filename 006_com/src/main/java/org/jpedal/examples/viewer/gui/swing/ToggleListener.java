/*
 * Mouse listener for the options toggle. A click shows or hides the search panel's options panel
 * and rewrites the toggle label. Entering or leaving the toggle changes the label text, and also
 * the cursor when DisplaySettings.changeCursor is on. expanded tracks the shown state and label
 * holds the current caption so the hover texts can reuse it; press and release do nothing.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.utils.Messages;

class ToggleListener implements MouseListener {

    /**
     * Text pieces and message keys, worked out once in the static block. Index 0 is the first
     * caption, 1 and 6 are message keys for the two states, and the rest wrap the caption.
     */
    private static final String[] text;

    static {
        final String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        text = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            text[i] = decode(encoded[i]);
        }
    }

    /**
     * Starts false, so the first click takes the show branch.
     */
    boolean expanded;
    String label;

    final SearchPanel panel;

    ToggleListener(final SearchPanel searchPanel) {
        panel = searchPanel;
        label = text[0];
    }

    @Override
    public void mouseEntered(final MouseEvent e) {

        if (org.jpedal.display.DisplaySettings.changeCursor) {
            panel.optionsToggle.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
        // The caption appears twice, with '>' between the copies, wrapped by text[8] and text[7].
        panel.optionsToggleLabel.setText(text[8] + label + '>' + label + text[7]);
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        if (org.jpedal.display.DisplaySettings.changeCursor) {
            panel.optionsToggle.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
        // Leaving puts back text[9] followed by the caption.
        panel.optionsToggleLabel.setText(text[9] + label);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {

        // When expanded is true the options panel is showing, so this click hides it.
        if (expanded) {
            label = Messages.getMessage(text[6]);
            panel.optionsToggleLabel.setText(text[5] + label + '>' + label + text[4]);

            SearchPanel.getOptionsPanel(panel).setVisible(false);

        } else {

            label = Messages.getMessage(text[1]);
            panel.optionsToggleLabel.setText(text[3] + label + '>' + label + text[2]);
            SearchPanel.getOptionsPanel(panel).setVisible(true);
        }

        // Flipped after either branch, so the flag matches the options panel's visibility after
        // each click.
        expanded = !expanded;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    //reverses the character masking of the stored texts
    private static String decode(final String value) {
        // Each character is XORed with one of five masks (83, 78, 39, 58, 67) picked by its
        // position mod 5. Doing the XOR again gives back the input, and the result is interned.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 39;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
