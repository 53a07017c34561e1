/*
 * Sets the owner panel's status label to text built from two LogUtils message lookups, a raw
 * string and ViewerSettingsPanel.getStatusText. As a Runnable it can be handed to whatever thread
 * the caller picks.
 */
package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.LogUtils;

class PageCountUpdater implements Runnable {
    /**
     * Controller whose panel supplies both the label and the status text.
     */
    final PageStatusController owner;

    PageCountUpdater(final PageStatusController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Text order: message for strings[0], a space, the status text, strings[2] as it stands,
        // then the message for strings[1]; only the first two are used as message keys.
        owner.panel.statusLabel.setText(LogUtils.getMessage(strings[0]) + ' ' + ViewerSettingsPanel.getStatusText(owner.panel) + strings[2] + LogUtils.getMessage(strings[1]));
    }

    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        final String[] encoded = {"", "", ""};
        final String[] result = new String[encoded.length];
        // Each string is XORed with a key cycling by character position modulo 5, restarting at
        // the first key for every string.
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 81;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 48;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            result[n] = new String(chars).intern();
        }
        strings = result;
    }
}
