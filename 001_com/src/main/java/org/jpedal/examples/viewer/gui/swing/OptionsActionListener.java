/*
 * Starts or stops a search when the search button fires. When a search is running it only clears
 * the searching flag and relabels the button; otherwise it packs the ticked options into a bit
 * mask, splits the typed text into search terms, records whether to search one page or the whole
 * document, and calls startSearch on the pane. Focus returns to the decoder in both cases.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jpedal.utils.TextLookup;

/**
 * responds to the search button and the search options chosen
 */
class OptionsActionListener implements ActionListener {

    final SearchPane owner;

    OptionsActionListener( SearchPane searchPane ) {
        owner = searchPane;
    }

    @Override
    public void actionPerformed( final ActionEvent evt ) {

        // Stopping here only clears the shared flag and swaps the button caption back.
        if ( owner.searching ) {

            //stop search
            owner.searching = false;

            owner.searchButton.setText( TextLookup.getMessage(showLabel) );

        } else {

            try {

                //collect the chosen options as bit flags
                owner.searchOptions = 0;

                // Options are rebuilt from zero on each start as bits: 1 case, 2 multi-word, 8
                // start, 0x10 highlight all, 0x20 regex, 0x40 fuzzy; for example case plus
                // highlight all gives 1 | 0x10 = 17, which PageSelectionListener tests against 16.
                if ( owner.caseSensitiveBox.isSelected() ) {
                    owner.searchOptions |= 1;
                }
                if ( owner.multiWordBox.isSelected() ) {
                    owner.searchOptions |= 2;
                }
                if ( owner.startSearchBox.isSelected() ) {
                    owner.searchOptions |= 8;
                }
                if ( owner.highlightAllBox.isSelected() ) {
                    owner.searchOptions |= 0x10;
                }
                if ( owner.regexBox.isSelected() ) {
                    owner.searchOptions |= 0x20;
                }
                if ( owner.fuzzyBox.isSelected() ) {
                    owner.searchOptions |= 0x40;
                }

                // Trimming first means leading or trailing spaces add no empty term at either end
                // of the split below.
                final String keyWord = owner.searchText.getText().trim();

                //first choice searches the whole text, others search each word
                if ( owner.searchTypeCombo.getSelectedIndex() == 0 )
                {
                    owner.searchTerms = new String[]{keyWord};
                } else {
                    // Splits on single spaces, so "red car" becomes the two terms "red" and "car".
                    owner.searchTerms = keyWord.split( " " );

                    for ( int i = 0; i < owner.searchTerms.length; i++ ) {
                        owner.searchTerms[i] = owner.searchTerms[i].trim();
                    }
                }

                // An unticked whole-document box sets singlePageSearch, which makes
                // ThumbnailLoader search only the current page.
                owner.singlePageSearch = !owner.wholeDocumentBox.isSelected();

                //start search
                owner.startSearch();

            } catch ( final Exception e ) {
                // Any exception while reading the options or starting the search is printed, and
                // the button state is left unchanged.
                e.printStackTrace();
            }
        }

        // Runs after both stopping and starting.
        owner.decoder.requestFocus();
    }

    /**
     * Message key looked up when a running search is stopped.
     */
    private static final String showLabel;

    static {
        showLabel = decode( "" );
    }

    /**
     * reverses the XOR applied to the stored string
     */
    private static String decode( final String value ) {
        final char[] chars = value.toCharArray();
        for ( int n = 0; n < chars.length; n++ ) {
            final int key;
            // Key cycle of five values picked by position modulo 5.
            switch ( n % 5 ) {
                case 0: key = 4; break;
                case 1: key = 54; break;
                case 2: key = 121; break;
                case 3: key = 123; break;
                default: key = 70; break;
            }
            chars[n] = (char) ( chars[n] ^ key );
        }
        return new String( chars ).intern();
    }
}
