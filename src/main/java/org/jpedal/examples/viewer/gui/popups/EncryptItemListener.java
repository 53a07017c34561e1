package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The settings are valid without encryption; with it, only once an owner password is entered.
 */
class EncryptItemListener implements ItemListener {

    private final SecurityPanel panel;
    private final SecurityController controller;

    EncryptItemListener(final SecurityPanel panel, final SecurityController controller) {
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // The same rule as typing the owner password decides validity. The check is skipped while
        // the fields are being switched.
        if (!SecurityPanel.isUpdating(panel)) {
            SecurityPanel.setValid(panel, OwnerPasswordKeyListener.isValid(panel, controller));
        }
    }
}
