/*
 * Mouse handler for a panel in the viewer. While the static DisplaySettings.changeCursor flag is
 * set, it shows a hand cursor on entry and the default cursor on exit. A click opens in the
 * browser the URL that Messages returns for strings[0]; if that fails for any reason, the GUI
 * shows the message for strings[1] instead.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.jpedal.display.DisplaySettings;
import org.jpedal.gui.ViewerGui;
import org.jpedal.utils.BrowserLauncher;
import org.jpedal.utils.Messages;

public class ViewerMouseListener extends MouseAdapter {

    final JPanel panel;
    final ViewerGui viewerControl;
    private static final String[] strings = new String[] {decode(""), decode("")};

    public ViewerMouseListener(final ViewerGui viewerControl, final JPanel panel)
    {
        this.viewerControl = viewerControl;
        this.panel = panel;
    }

    @Override
    public void mouseEntered(final MouseEvent e)
    {
        // Cursor type 12 is Cursor.HAND_CURSOR. When the flag is off the cursor is left unchanged
        // on both entry and exit.
        if (DisplaySettings.changeCursor) {
            this.panel.setCursor(new Cursor(12));
        }
    }

    @Override
    public void mouseExited(final MouseEvent e)
    {
        if (DisplaySettings.changeCursor) {
            // Type 0 is Cursor.DEFAULT_CURSOR, restoring the normal pointer.
            this.panel.setCursor(new Cursor(0));
        }
    }

    @Override
    public void mouseClicked(final MouseEvent e)
    {
        try {
            // Any exception from lookup or launch is caught, so a click never propagates an error
            // to the Swing event thread.
            BrowserLauncher.openURL(Messages.getMessage(ViewerMouseListener.strings[0]));
        }
        catch (final Exception ex) {
            this.viewerControl.showMessageDialog(Messages.getMessage(ViewerMouseListener.strings[1]));
        }
    }

    /** reverses the XOR obfuscation of a string literal */
    private static String decode(final String encoded)
    {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key is chosen by position modulo 5 and each char is XORed with it; applying the
            // same keys again gives back the input.
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
