package org.jpedal.examples.viewer.gui.popups;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Owner of the security and settings panels: it knows whether the document's encryption may be
 * changed, and keeps what the user chose there until the document is saved.
 */
public class SecurityController {

    /** status shown in the settings panel until a setting is applied */
    static final String initialStatus = "Not applied";

    /**
     * Fixed when the controller is made; the panels cannot unlock it.
     */
    private final boolean locked;
    /**
     * One Settings for the controller's whole life: each applied dialog writes into it, and a
     * later dialog starts from the earlier choices.
     */
    private final Settings settings = new Settings();

    /**
     * @param locked the document's encryption cannot be changed (it is encrypted and was not
     *               opened with its owner password)
     */
    public SecurityController(final boolean locked) {
        this.locked = locked;
    }

    /**
     * Static package access to the field for the panels; it is not part of the public API.
     */
    static boolean isLocked(final SecurityController controller) {
        return controller.locked;
    }

    static Settings getSettings(final SecurityController controller) {
        return controller.settings;
    }

    public Settings getSettings() {
        return settings;
    }

    /**
     * Shows the security panel; OK keeps its choices when they are valid (an owner password is
     * needed to encrypt).
     *
     * @return true when the choices were applied
     */
    public boolean showSecurityDialog(final Component parent) {
        // A new panel each time the dialog opens, so entries that were not applied are dropped
        // with it.
        final SecurityPanel panel = new SecurityPanel(this);
        final int answer = JOptionPane.showConfirmDialog(parent, panel, "Security", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel, closing the dialog or invalid choices apply nothing and return false.
        if (answer == JOptionPane.OK_OPTION && panel.isSettingsValid()) {
            panel.applySettings();
            return true;
        }
        return false;
    }

    /** Shows the settings panel; its apply button saves the entered setting. */
    public void showSettingsDialog(final Component parent) {
        // The message dialog has only OK, which applies nothing; only the panel's apply button
        // stores a setting.
        JOptionPane.showMessageDialog(parent, new SettingsPanel(this), "Settings", JOptionPane.PLAIN_MESSAGE);
    }

    /** What the panels applied. */
    public static class Settings {
        private boolean encrypt;
        private boolean strongEncryption;
        /**
         * The arrays are stored as they are passed, and the getters return those same arrays, so
         * clearing one clears the stored password.
         */
        private char[] ownerPassword;
        private char[] userPassword;
        private int permissions;
        private String name;
        private String value;
        /**
         * Stays initialStatus until a panel sets another status.
         */
        private String status = initialStatus;

        void setEncrypt(final boolean encrypt) {
            this.encrypt = encrypt;
        }

        public boolean isEncrypt() {
            return encrypt;
        }

        void setStrongEncryption(final boolean strongEncryption) {
            this.strongEncryption = strongEncryption;
        }

        public boolean isStrongEncryption() {
            return strongEncryption;
        }

        void setOwnerPassword(final char[] ownerPassword) {
            this.ownerPassword = ownerPassword;
        }

        public char[] getOwnerPassword() {
            return ownerPassword;
        }

        void setUserPassword(final char[] userPassword) {
            this.userPassword = userPassword;
        }

        public char[] getUserPassword() {
            return userPassword;
        }

        void setPermissions(final int permissions) {
            this.permissions = permissions;
        }

        public int getPermissions() {
            return permissions;
        }

        void setName(final String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        void setValue(final String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        void setStatus(final String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
