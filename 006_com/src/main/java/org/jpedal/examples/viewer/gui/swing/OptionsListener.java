/*
 * Handles the search button's action in two ways. When no search is running, it packs the option
 * checkboxes into a bit mask and turns the typed text into search terms. It then picks single-page
 * or all-pages scope and starts the search. When a search is running, the same action stops it by
 * clearing the panel's searching flag and restoring the button caption. In both cases all state
 * goes through the shared SearchPanel fields that the search code reads later, and focus then
 * returns to the decoder.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.utils.Messages;

class OptionsListener implements ActionListener {

    /**
     * Message key for the button caption restored when a running search is stopped, worked out
     * once when the class loads.
     */
    private final static String label = decode("");

    /**
     * Shared panel whose fields this listener reads and fills in before the search starts.
     */
    final SearchPanel panel;

    OptionsListener(final SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {

        // The flag picks the role of the button: false starts a search and true stops the one in
        // progress.
        if (!panel.searching) {

        	try {

        	try {

        		//combine the selected options into bit flags
        		panel.searchTypes = 0;
        		// The mask is reset first so options from an earlier search do not carry over.
        		// Bits are whole words 1, match case 2, regex 8, highlight all 0x10, add to list
        		// 0x20 and individual words 0x40; for example, match case with highlight all gives
        		// 2 | 0x10 = 18.
        		if (SearchPanel.getWholeWordsOption(panel).isSelected()) {
                    panel.searchTypes |= 1;
                }
            } catch (final Exception e) {
                throw e;
            }

            try {
                if (SearchPanel.getMatchCaseOption(panel).isSelected()) {
                    panel.searchTypes |= 2;
                }
            } catch (final Exception e) {
                throw e;
            }

            try {
                if (SearchPanel.getRegexOption(panel).isSelected()) {
                    panel.searchTypes |= 8;
                }
            } catch (final Exception e) {
                throw e;
            }

            try {
                if (SearchPanel.getHighlightAllOption(panel).isSelected()) {
                    panel.searchTypes |= 0x10;
                }
            } catch (final Exception e) {
                throw e;
            }

            try {
                if (SearchPanel.getAddToListOption(panel).isSelected()) {
                    panel.searchTypes |= 0x20;
                }
            } catch (final Exception e) {
                throw e;
            }
            try {
                if (SearchPanel.getIndividualWordsOption(panel).isSelected()) {
                    panel.searchTypes |= 0x40;
                }
            } catch (final Exception e) {
                throw e;
            }

            // Outer spaces are dropped, so text made only of spaces becomes an empty string.
            final String text = panel.searchField.getText().trim();

            try {
                //deal with phrase search
                if (SearchPanel.getSearchTypeCombo(panel).getSelectedIndex() == 0) {
                    panel.searchTerms = new String[1];
                    panel.searchTerms[0] = text;
                } else {

                    panel.searchTerms = text.split(" ");

                    //strip any trailing spaces
                    for (int jj = 0; jj < panel.searchTerms.length; jj++) {
                        panel.searchTerms[jj] = panel.searchTerms[jj].trim();
                    }
                }
            } catch (final Exception e) {
                throw e;

            }

            try {
                // Leaving the all-pages box unchecked limits the search to the page the decoder is
                // showing.
                panel.singlePageSearch = !SearchPanel.getAllPagesOption(panel).isSelected();
            } catch (final Exception e) {
                throw e;
            }

            //start the search
            SearchPanel.startSearch(panel);

        	} catch (final Exception e) {
        		// Any exception from reading the options or the text, or from starting the search,
        		// is printed here, and the method still goes on to request focus.
        		e.printStackTrace();
        	}

        } else {

            // Clearing the flag means the next press of the button starts a new search.
            panel.searching = false;

            panel.searchButton.setText(Messages.getMessage(label));

        }

        panel.decoder.requestFocus();
    }

    //reverses the character masking of the stored text
    private static String decode(final String value) {
        // Each character is XORed with one of five masks (16, 75, 14, 71, 84) picked by its
        // position mod 5, so the sixth character reuses the first mask. Doing the same XOR twice
        // gives back the input. The result is interned.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 75;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

}
