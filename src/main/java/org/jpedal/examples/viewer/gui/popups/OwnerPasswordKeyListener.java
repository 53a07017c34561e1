package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Checks the settings again as the owner password is typed.
 */
class OwnerPasswordKeyListener extends KeyAdapter {

    private final SecurityPanel panel;
    private final SecurityController controller;

    OwnerPasswordKeyListener(final SecurityPanel panel, final SecurityController controller) {
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void keyReleased(final KeyEvent e) {
        // This uses keyReleased, so the field already holds the typed character.
        SecurityPanel.setValid(panel, isValid(panel, controller));
    }

    /** encrypting needs an owner password; a locked document cannot be encrypted at all */
    static boolean isValid(final SecurityPanel panel, final SecurityController controller) {
        if (!SecurityPanel.getEncryptBox(panel).isSelected()) {
            return true;
        }
        // With encrypt ticked, an empty owner password is never valid.
        return !SecurityController.isLocked(controller) && SecurityPanel.getOwnerPasswordField(panel).getPassword().length > 0;
    }
}
