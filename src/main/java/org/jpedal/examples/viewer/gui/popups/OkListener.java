/*
 * Disposes the dialog it was given when OK is pressed; it saves nothing itself, so its effect is
 * the same as CancelListener's.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * OK closes the dialog.
 */
class OkListener implements ActionListener {

    private final JDialog dialog;

    OkListener(final JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        dialog.dispose();
    }
}
