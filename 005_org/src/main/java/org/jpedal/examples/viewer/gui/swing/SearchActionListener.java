/*
 * Handles the search button, which acts as a start or a stop control depending on the owner's
 * searching flag. When idle, it rebuilds the search type bit mask from six checkboxes, turns the
 * field text into one term or a list of space-separated terms, records whether only the current
 * page is searched, and asks SearchWindow to start. When a search is running, it clears the flag
 * and resets the button caption instead. In both cases keyboard focus returns to the document
 * panel.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.utils.Messages;

class SearchActionListener implements ActionListener {
    final SearchWindow owner;

    private static final String TEXT = decode("");

    SearchActionListener(SearchWindow owner) {
        this.owner = owner;
    }

    /** Undoes the XOR scrambling of the embedded strings, using a repeating five-value key. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (!this.owner.searching) {
            try {
                // The mask is rebuilt from zero each time so that unticked boxes clear their bits;
                // bits 1, 2, 8, 16, 32 and 64 map to the six boxes, and bit 16 is read by
                // PageSelectionListener to highlight all results.
                this.owner.searchTypes = 0;
                if (SearchWindow.getFlag1Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 1;
                }

                if (SearchWindow.getFlag2Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 2;
                }

                if (SearchWindow.getFlag8Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 8;
                }

                if (SearchWindow.getFlag16Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 16;
                }

                if (SearchWindow.getFlag32Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 32;
                }

                if (SearchWindow.getFlag64Box(this.owner).isSelected()) {
                    this.owner.searchTypes |= 64;
                }

                String text = this.owner.searchField.getText().trim();
                // Mode index 0 searches the whole trimmed text as one phrase; any other mode
                // splits on single spaces, so "red  fox" yields "red", "" and "fox".
                if (SearchWindow.getSearchModeCombo(this.owner).getSelectedIndex() == 0) {
                    this.owner.searchTerms = new String[]{text};
                } else {
                    this.owner.searchTerms = text.split(" ");

                    for (int i = 0; i < this.owner.searchTerms.length; ++i) {
                        this.owner.searchTerms[i] = this.owner.searchTerms[i].trim();
                    }
                }

                // The whole-document box is inverted into singlePageSearch, which ThumbnailLoader
                // reads to choose its page range.
                this.owner.singlePageSearch = !SearchWindow.getWholeDocumentBox(this.owner).isSelected();
                SearchWindow.startSearch(this.owner);
            } catch (Exception e) {
                // Failures while reading the controls or starting are only printed; the method
                // still returns focus below.
                e.printStackTrace();
            }
        } else {
            // A press during a search clears the flag and resets the caption rather than starting
            // another search.
            this.owner.searching = false;
            this.owner.searchButton.setText(Messages.getMessage(TEXT));
        }

        this.owner.decoder.requestFocus();
    }
}
