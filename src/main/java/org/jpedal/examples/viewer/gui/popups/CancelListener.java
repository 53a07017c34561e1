/*
 * Disposes the dialog it was given whenever the Cancel button it listens to is pressed; this
 * listener stores and reverts nothing itself.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Cancel closes the dialog without keeping anything.
 */
class CancelListener implements ActionListener {

    private final JDialog dialog;

    CancelListener(final JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        dialog.dispose();
    }
}
