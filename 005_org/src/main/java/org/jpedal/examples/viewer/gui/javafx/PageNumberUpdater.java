/*
 * Sets the owner panel's status label to a message built from two LogUtils lookups and the panel's
 * status text, ending with a page number fixed when the Runnable is created.
 */
package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.LogUtils;

class PageNumberUpdater implements Runnable {

    final PageStatusController owner;
    /**
     * Captured at construction, so an updater that runs later still shows the page it was built
     * with.
     */
    final int pageNumber;

    PageNumberUpdater(final PageStatusController owner, final int pageNumber) {
        this.owner = owner;
        this.pageNumber = pageNumber;
    }

    @Override
    public void run() {
        // Text order: message for strings[0], a space, status text, a space, message for
        // strings[1], then the page number with no separator.
        owner.panel.statusLabel.setText(LogUtils.getMessage(strings[0]) + ' ' + ViewerSettingsPanel.getStatusText(owner.panel) + ' ' + LogUtils.getMessage(strings[1]) + pageNumber);
    }

    private static final String[] strings;

    // Decodes the obfuscated string constants
    static {
        final String[] encoded = {"", ""};
        final String[] result = new String[encoded.length];
        // Both strings are XORed with keys cycling by character position modulo 5 (41, 102, 59,
        // 97, 16).
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 41;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 59;
                        break;
                    case 3:
                        key = 97;
                        break;
                    default:
                        key = 16;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            result[n] = new String(chars).intern();
        }
        strings = result;
    }
}
