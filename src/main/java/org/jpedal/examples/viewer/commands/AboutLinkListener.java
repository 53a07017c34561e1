/*
 * Mouse listener for the about panel's link label: the cursor is set on the panel, not on the
 * label, and a click hands the label's text, read at click time, to BrowserLauncher as the
 * address.
 */
package org.jpedal.examples.viewer.commands;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jpedal.utils.BrowserLauncher;

/**
 * the web link of the about panel: a hand cursor over it, a click opens the label's text in the
 * browser
 */
class AboutLinkListener extends MouseAdapter {

    private final JPanel panel;
    private final JLabel link;

    AboutLinkListener(final JPanel panel, final JLabel link) {
        this.panel = panel;
        this.link = link;
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
        panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(final MouseEvent e) {
        panel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        try {
            BrowserLauncher.openURL(link.getText());
        } catch (final IOException ex) {
            // An IOException from opening the browser is reported in a dialog over the panel
            // instead of being thrown out of the event handler.
            JOptionPane.showMessageDialog(panel, "Cannot open " + link.getText() + ": " + ex.getMessage());
        }
    }
}
