/*
 * Mouse handler that flips the search pane's options area between shown and hidden and changes the
 * toggle label's text to match.
 */
package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.jpedal.utils.Messages;

class ToggleTextHandler implements EventHandler<MouseEvent> {
    /**
     * Message keys for the label: index 0 is used when hiding the options, index 1 when showing
     * them.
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
            // Each character's key comes from its position modulo 5; XOR with it gives the text
            // back.
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Starts false, so the first click shows the options pane; it is flipped after every click, so
     * each click reverses the last.
     */
    boolean toggled;
    final SearchPane owner;

    ToggleTextHandler(final SearchPane pane){
        this.owner = pane;
    }

    @Override
    public void handle(MouseEvent event) {
        if(toggled){
            owner.optionsToggleLabel.setText(Messages.getMessage(ToggleTextHandler.strings[0]));
            SearchPane.getOptionsPane(owner).setVisible(false);
        }else{
            owner.optionsToggleLabel.setText(Messages.getMessage(ToggleTextHandler.strings[1]));
            SearchPane.getOptionsPane(owner).setVisible(true);
        }
        toggled = !toggled;
    }
}
