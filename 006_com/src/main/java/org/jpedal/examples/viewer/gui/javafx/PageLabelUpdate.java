/*
 * Rewrites the search pane's status label from the current result count and a page number fixed at
 * construction. The count is read inside run, so the label shows the count at the moment the task
 * runs, not when it was created.
 */
package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.Messages;

class PageLabelUpdate implements Runnable {
    /**
     * Message keys for the label text, filled once by the static block through decode.
     */
    private static final String[] strings;

    static {
        strings = new String[]{decode(""), decode("")};
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key is picked by position modulo 5, so characters 0, 5, 10 and so on share one
            // key; XOR with the same key sequence turns the stored characters back into the text.
            switch (index % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Controller whose search pane holds both the label and the result count.
     */
    final StatusController owner;
    final int pageNumber;

    PageLabelUpdate(final StatusController controller, final int number){
        this.owner = controller;
        this.pageNumber = number;
    }

    @Override
    public void run() {
        // Text is the first message, a space, the result count, a space, the second message, then
        // the page number with no separator.
        owner.searchPane.statusLabel.setText(Messages.getMessage(PageLabelUpdate.strings[0]) + ' ' + SearchPane.getResultCount(this.owner.searchPane) + ' ' + Messages.getMessage(PageLabelUpdate.strings[1]) + this.pageNumber);
    }
}
