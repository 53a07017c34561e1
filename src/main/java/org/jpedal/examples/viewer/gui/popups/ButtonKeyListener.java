package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * Enter on the focused button closes the dialog, as OK does; Escape closes it too.
 */
class ButtonKeyListener extends KeyAdapter {

    private final JDialog dialog;

    ButtonKeyListener(final JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Both keys only dispose the dialog. Neither runs the OK or Cancel listener.
        if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }
}
