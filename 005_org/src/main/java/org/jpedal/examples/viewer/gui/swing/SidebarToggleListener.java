/*
 * Handles mouse events on the thumbnail pane's sidebar toggle area: hovering swaps the cursor and
 * label text, and clicking shows or hides the pane's options panel. The fields label and expanded
 * are shared across the handlers. A click rewrites label, and the hover handlers then rebuild the
 * toggle text from it. Because expanded starts false, the first click takes the show branch.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.display.DisplaySettings;
import org.jpedal.utils.Messages;

class SidebarToggleListener implements MouseListener {
    /**
     * Caption used in every toggle text; starts as table entry 9 and is replaced on each click by
     * the localized message for a table key.
     */
    String label;
    boolean expanded;
    final ThumbnailPane pane;

    SidebarToggleListener(ThumbnailPane thumbnailPane) {
        pane = thumbnailPane;
        label = texts[9];
    }

    /**
     * method to change cursor and display text when mouse over
     */
    @Override
    public void mouseEntered(MouseEvent e) {

        // The hand cursor is set only when the global DisplaySettings flag allows cursor changes.
        if (DisplaySettings.changeCursor) {
            pane.toggleContainer.setCursor(new Cursor(Cursor.HAND_CURSOR));
        }

        // Builds the hover text from table entries 2 and 1, with the label written on both sides
        // of a '>' character.
        pane.toggleLabel.setText(texts[2] + label + '>' + label + texts[1]);

    }

    /**
     * method to show text when mouse exits area
     */
    @Override
    public void mouseExited(MouseEvent e) {

        if (DisplaySettings.changeCursor) {
            pane.toggleContainer.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }

        // Leaving the area restores the plain text, which is table entry 0 followed by the current
        // label.
        pane.toggleLabel.setText(texts[0] + label);

    }

    /**
     * Holds ten strings, filled once by the static block before any instance exists.
     */
    private static final String[] texts;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        texts = new String[encoded.length];
        for (int s = 0; s < encoded.length; s++) {
            char[] chars = encoded[s].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                // Each character is XOR-ed with one of five keys picked by its position mod 5. For
                // example, position 0 uses 48 and position 6 uses 118.
                switch (i % 5) {
                    case 1:
                        chars[i] = (char) (chars[i] ^ 118);
                        break;
                    case 2:
                        chars[i] = (char) (chars[i] ^ 121);
                        break;
                    case 3:
                        chars[i] = (char) (chars[i] ^ 34);
                        break;
                    case 4:
                        chars[i] = (char) (chars[i] ^ 66);
                        break;
                    case 0:
                        chars[i] = (char) (chars[i] ^ 48);
                        break;
                }
            }
            texts[s] = new String(chars).intern();
        }
    }

    /**
     * method to show or hide the options panel when user clicks
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        if (expanded) {
            // Collapse branch: the label becomes the message for key entry 7, and the options
            // panel is hidden.
            label = Messages.getMessage(texts[7]);

            pane.toggleLabel.setText(texts[8] + label + '>' + label + texts[5]);
            ThumbnailPane.getOptionsPanel(pane).setVisible(false);
        } else {

            // Expand branch: mirrors the collapse branch using entries 3, 4 and 6, and shows the
            // panel.
            label = Messages.getMessage(texts[3]);

            pane.toggleLabel.setText(texts[4] + label + '>' + label + texts[6]);
            ThumbnailPane.getOptionsPanel(pane).setVisible(true);
        }

        // Flipped after acting, so the next click takes the opposite branch.
        expanded = !expanded;
    }

    /**
     * method to pass on when mouse pressed
     */
    @Override
    public void mousePressed(MouseEvent e) {
    }

    /**
     * method to pass on when mouse released
     */
    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
