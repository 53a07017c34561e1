/*
 * Rewrites the search pane's status label with the result count, read when run executes, placed
 * between two looked-up messages and a fixed string.
 */
package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.Messages;

class StatusLabelUpdate implements Runnable {
    /**
     * Two message keys plus one string inserted directly, without lookup.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode(""), decode("")};
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // Key chosen by character position modulo 5 and XORed back into the character.
            switch (index % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    final StatusController owner;

    StatusLabelUpdate(final StatusController controller){
        owner = controller;
    }

    @Override
    public void run() {
        // Order is first message, space, count, third string as it stands, second message.
        owner.searchPane.statusLabel.setText(Messages.getMessage(strings[0]) + ' ' + SearchPane.getResultCount(owner.searchPane) + strings[2] +Messages.getMessage(strings[1]));
    }
}
