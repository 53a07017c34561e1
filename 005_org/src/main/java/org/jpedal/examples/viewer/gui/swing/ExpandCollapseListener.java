/*
 * Toggles an advanced-options panel of the owning SearchWindow when its link label is clicked, and
 * restyles that label on hover. The listener keeps two pieces of state: whether the panel is
 * shown, and the label text last chosen, which mouseEntered and mouseExited wrap in different
 * fixed text pieces. Each click picks a new message for the label from the current state, shows or
 * hides the panel returned by SearchWindow.getAdvancedOptions, and then flips the state, so the
 * first click shows the panel.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.jpedal.display.DisplayOptions;
import org.jpedal.utils.Messages;

class ExpandCollapseListener implements MouseListener {
    /**
     * False until the first click; mouseClicked reads it before flipping it, so false means the
     * next click will show the panel.
     */
    boolean expanded;
    /**
     * Text wrapped by the hover handlers; starts as a fixed entry and is replaced by a localised
     * message on each click.
     */
    String label;
    final SearchWindow owner;

    private static final String[] TEXT = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    ExpandCollapseListener(SearchWindow owner) {
        this.owner = owner;
        this.label = TEXT[2];
    }

    /** Undoes the XOR scrambling of the embedded strings, using a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        if (DisplayOptions.handCursor) {
            // Cursor type 12 is the AWT hand cursor, used only when the display options ask for
            // it.
            this.owner.advancedLinkPanel.setCursor(new Cursor(12));
        }

        // The label text appears twice, on either side of a '>' between two fixed pieces, so the
        // hover text always reflects the label chosen by the latest click.
        this.owner.advancedLinkLabel.setText(TEXT[1] + this.label + '>' + this.label + TEXT[0]);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        if (DisplayOptions.handCursor) {
            // Type 0 restores the AWT default cursor.
            this.owner.advancedLinkPanel.setCursor(new Cursor(0));
        }

        this.owner.advancedLinkLabel.setText(TEXT[3] + this.label);
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        if (this.expanded) {
            this.label = Messages.getMessage(TEXT[9]);
            this.owner.advancedLinkLabel.setText(TEXT[8] + this.label + '>' + this.label + TEXT[5]);
            // This branch runs while the panel is expanded, so it collapses it.
            SearchWindow.getAdvancedOptions(this.owner).setVisible(false);
        } else {
            this.label = Messages.getMessage(TEXT[7]);
            this.owner.advancedLinkLabel.setText(TEXT[6] + this.label + '>' + this.label + TEXT[4]);
            SearchWindow.getAdvancedOptions(this.owner).setVisible(true);
        }

        // Flipped last so both branches above test the state from before the click.
        this.expanded = !this.expanded;
    }

    @Override
    public void mousePressed(MouseEvent event) {
    }

    @Override
    public void mouseReleased(MouseEvent event) {
    }
}
