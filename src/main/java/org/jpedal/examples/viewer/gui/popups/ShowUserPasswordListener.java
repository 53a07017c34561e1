/*
 * Each time the show box is clicked, sets whether the user password field of a SecurityPanel masks
 * its text, following whether that box is ticked.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

/**
 * Shows the user password as plain text while its box is ticked.
 */
class ShowUserPasswordListener implements ActionListener {

    private final SecurityPanel panel;
    private final char hiddenEchoChar;

    ShowUserPasswordListener(final SecurityPanel panel, final SecurityController controller) {
        this.panel = panel;
        // A new field supplies the look and feel's default mask character, which is put back when
        // the box is unticked.
        this.hiddenEchoChar = new JPasswordField().getEchoChar();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // An echo character of 0 makes a JPasswordField display its text as typed.
        SecurityPanel.getUserPasswordField(panel).setEchoChar(SecurityPanel.getShowUserPasswordBox(panel).isSelected() ? 0 : hiddenEchoChar);
    }
}
