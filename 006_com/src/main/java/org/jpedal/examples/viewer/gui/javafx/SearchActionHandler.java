package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.gui.ViewFinder;
import org.jpedal.utils.Messages;

/**
* Handle search button click event
 */
class SearchActionHandler implements EventHandler<ActionEvent> {
    /**
     * Message key for the search button text after a search is stopped.
     */
    private static final String strings;

    static {
        strings = decode("");
    }

    /**
     * Reverses the XOR encoding of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int key;
            // The key is chosen by character position modulo 5 and XORed back into the character.
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    final SearchPane owner;

    SearchActionHandler(final SearchPane pane){
        this.owner = pane;
    }

    @Override
    public void handle(ActionEvent event) {
        // The same button starts a search when idle and stops the running one otherwise.
        if(owner.searching==false) {
            try {
                // Rebuilt from zero each time, so boxes unticked since the last search are
                // cleared.
                owner.searchTypes = 0;
                if (SearchPane.getCaseSensitiveBox(owner).isSelected()) {
                    owner.searchTypes |= 1;
                }
                if (SearchPane.getIgnoreCaseBox(owner).isSelected()) {
                    owner.searchTypes |= 2;
                }
                if (SearchPane.getFindAllBox(owner).isSelected()) {
                    owner.searchTypes |= 8;
                }
                if (SearchPane.getHighlightAllBox(owner).isSelected()) {
                    // Bit 0x10 is the one PageSelectionListener tests to highlight every result
                    // instead of only the selected one.
                    owner.searchTypes |= 0x10;
                }
                if (SearchPane.getIncludeMultipleBox(owner).isSelected()) {
                    owner.searchTypes |= 0x20;
                }
                if (SearchPane.getReplaceAllBox(owner).isSelected()) {
                    owner.searchTypes |= 0x40;
                }
                String term = owner.searchField.getText().trim();
                // The first search mode treats the whole trimmed text as one term.
                if (SearchPane.getSearchModeBox(owner).getValue() == SearchPane.getSearchModeBox(owner).getItems().get(0)) {
                    owner.searchTerms = new String[]{term};
                } else {
                    // Splitting on a single space keeps empty terms between repeated spaces: "a
                    // b" gives "a", "", "b"; empty text gives one empty term.
                    owner.searchTerms = term.split(" ");

                    for (int i = 0; i < owner.searchTerms.length; i++) {
                        owner.searchTerms[i] = owner.searchTerms[i].trim();
                    }
                }
                // Searches all pages unless the single-page box is ticked.
                owner.searchAllPages = (!SearchPane.getSinglePageBox(owner).isSelected());
                SearchPane.startSearch(owner);
            }catch(Exception ee){
                ee.printStackTrace();
            }
        }else{
            // Stop is a request through stopRequested; the button label is reset at once.
            owner.stopRequested = true;
            owner.searching = false;
            owner.searchButton.setText(Messages.getMessage(strings));
        }
        ((ViewFinder)owner.gui).getDisplayPane().requestFocus();
    }
}
