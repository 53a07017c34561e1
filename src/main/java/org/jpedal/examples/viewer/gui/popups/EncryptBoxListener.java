/*
 * Each time the encrypt box is clicked, works out once whether the encryption controls of a
 * SecurityPanel may be edited and sets that one answer on all twelve of them, with the panel's
 * updating flag set around the changes.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ticking "encrypt" enables the permissions and password fields; unticking disables them. A
 * locked document keeps them disabled.
 */
class EncryptBoxListener implements ActionListener {

    private final SecurityPanel panel;
    private final SecurityController controller;

    EncryptBoxListener(final SecurityPanel panel, final SecurityController controller) {
        this.panel = panel;
        this.controller = controller;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The flag stays set until the last control is changed, so listeners that test it, such as
        // EncryptItemListener, skip revalidating partway through.
        SecurityPanel.setUpdating(panel, true);
        // A ticked box on a locked document still gives false, e.g. ticked and locked leaves all
        // eight permission boxes, both password fields and both show boxes disabled.
        final boolean enable = SecurityPanel.getEncryptBox(panel).isSelected() && !SecurityController.isLocked(controller);
        SecurityPanel.getAllowPrintBox(panel).setEnabled(enable);
        SecurityPanel.getAllowModifyBox(panel).setEnabled(enable);
        SecurityPanel.getAllowCopyBox(panel).setEnabled(enable);
        SecurityPanel.getAllowAnnotateBox(panel).setEnabled(enable);
        SecurityPanel.getAllowFormsBox(panel).setEnabled(enable);
        SecurityPanel.getAllowAssembleBox(panel).setEnabled(enable);
        SecurityPanel.getAllowExtractBox(panel).setEnabled(enable);
        SecurityPanel.getAllowDegradedPrintBox(panel).setEnabled(enable);
        SecurityPanel.getOwnerPasswordField(panel).setEnabled(enable);
        SecurityPanel.getUserPasswordField(panel).setEnabled(enable);
        SecurityPanel.getShowOwnerPasswordBox(panel).setEnabled(enable);
        SecurityPanel.getShowUserPasswordBox(panel).setEnabled(enable);
        SecurityPanel.setUpdating(panel, false);
    }
}
