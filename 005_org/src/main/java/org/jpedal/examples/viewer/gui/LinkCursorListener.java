/*
 * Mouse listener for a clickable panel. Entering and leaving the panel switch its cursor between
 * hand and default, but only while DisplaySettings.useHandCursor is set. A click opens a browser
 * on a link looked up through Messages. If the lookup or the launch throws, the owning ViewerPanel
 * shows a second Messages text instead.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jpedal.display.DisplaySettings;
import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.Messages;

class LinkCursorListener extends MouseAdapter{

    /**
     * The cursor is set on this panel, not on the event's source component.
     */
    final JPanel panel;
    final ViewerPanel owner;

    private static final String[] STRINGS = decode(new String[] {"", ""});

    LinkCursorListener(ViewerPanel viewerPanel, JPanel glass1) {
        this.owner=viewerPanel;
        this.panel = glass1;
    }

    /**
     * xor-decodes the encoded string table
     */
    private static String[] decode(String[] encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            // The key is picked by position modulo 5 and repeats every five characters; applying
            // the same XOR again restores the input.
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 1;
                        break;
                    case 1:
                        key = 115;
                        break;
                    case 2:
                        key = 23;
                        break;
                    case 3:
                        key = 75;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if(DisplaySettings.useHandCursor)
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent e) {
        if(DisplaySettings.useHandCursor)
            panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {

            BrowserLauncher.openURL(Messages.getMessage(STRINGS[0]));

        } catch (Exception e2) {
           owner.showMessage(Messages.getMessage(STRINGS[1]));
        }
    }
}
