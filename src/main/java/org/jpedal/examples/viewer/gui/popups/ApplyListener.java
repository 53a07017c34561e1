package org.jpedal.examples.viewer.gui.popups;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Saves the setting entered in the settings panel and marks it applied.
 */
class ApplyListener implements ActionListener {

    private final SettingsPanel panel;

    ApplyListener(final SettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        SettingsPanel.getStatusLabel(panel).setText("Applied");
        panel.save();
        // done is set only once save has returned without throwing.
        SettingsPanel.setDone(panel, true);
    }
}
