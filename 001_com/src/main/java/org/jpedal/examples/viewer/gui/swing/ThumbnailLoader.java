/*
 * Runs a search over the document's pages and gathers the hits into a list model for the search
 * pane. It reads and clears the pane's quiet flag, chooses the page range, and calls searchArea or
 * searchPage for each page until a call returns false or a find-first search has a hit. It then
 * waits until the model holds the reported result count, stores the model and refreshes the list
 * through ListRefresher on the event thread. If the search finished, it selects the first result,
 * and menu items 18 and 19 are enabled again. Because it uses SwingUtilities.invokeAndWait, run
 * must not be called on the event dispatch thread.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.jpedal.DecoderPanel;
import org.jpedal.utils.DebugUtils;
import org.jpedal.utils.TextLookup;

/**
 * runs the search over the pages and fills the results list
 */
class ThumbnailLoader implements Runnable {

    final SearchPane owner;

    ThumbnailLoader( SearchPane searchPane ) {
        owner = searchPane;
    }

    /**
     * When finished, update results list
     */
    @Override
    public void run() {

        // The quiet flag is taken for this run only and reset at once; quick mode skips status
        // text and menu re-enabling.
        boolean quick = owner.quietSearch;
        owner.quietSearch = false;

        int type = owner.searchType;

        try {

            Integer aPage;
            int page;
            final DefaultListModel model;
            // Reusing the pane's model adds this run's hits to the results already listed.
            if ( owner.reuseListModel ) {
                model = owner.listModel;
            } else {
                model = new DefaultListModel();
            }

            // The end is exclusive, so a 10-page document searches pages 1 to 10.
            int start = 1, end = owner.decoder.getPageCount() + 1;

            if ( owner.singlePageSearch ) {
                start = owner.decoder.getCurrentPage();
                end = start + 1;
            }

            // Current page used as the starting point when only the first hit is wanted.
            final int offset = owner.pageValues.getCurrentPage();

            boolean finished = true;

            for ( page = start; page != end; page++ ) {

                if ( owner.findFirstOnly ) {
                    // A find-first search stops as soon as the results list reports one hit.
                    if ( owner.resultsList.getResultCount() >= 1 ) {
                        break;
                    }

                    // Rotates the order to start at the current page: with offset 8 of 10 pages,
                    // loop pages 1, 3 and 4 map to 8, 10 and 11, which wraps to 1.
                    aPage = offset + ( page - 1 );

                    // wrap round past the last page
                    if ( aPage > ( owner.pageValues.getPageCount() ) ) {
                        aPage -= ( owner.pageValues.getPageCount() );
                    }
                } else {
                    aPage = page;
                }

                if ( owner.searchAreas != null ) {
                    final int[][] rects = (int[][]) owner.searchAreas.get( aPage );
                    if ( rects != null ) {
                        // Stored rectangles are x, y, width, height; {10, 20, 100, 50} becomes
                        // left 10, top 20, right 110, bottom 70. They are searched last to first,
                        // so finished holds the result for index 0.
                        for ( int jj = rects.length - 1; jj > -1; jj-- ) {
                            final int left = rects[jj][0], top = rects[jj][1], right = rects[jj][0] + rects[jj][2], bottom = rects[jj][1] + rects[jj][3];

                            finished = owner.searchArea( aPage, left, top, right, bottom, type, model );
                        }
                    }
                } else {
                    finished = owner.searchPage( aPage, type, model );
                }

                // A false result ends the loop early and later skips selecting the first result.
                if ( !finished ) {
                    break;
                }

                // Status shows progress whenever hits exist, or otherwise on every 16th page, such
                // as 16 and 32.
                if ( ( !quick ) && ( ( model.getSize() > 0 ) || ( ( aPage.intValue() % 16 ) == 0 ) ) ) {
                    owner.statusLabel.setText( TextLookup.getMessage(labels[5]) + ' ' + owner.resultCount + ' ' + TextLookup.getMessage(labels[3]) + aPage.toString() );
                }
            }

            if ( !quick ) {
                owner.statusLabel.setText( TextLookup.getMessage(labels[1]) + ' ' + owner.resultCount + labels[4] +
                        TextLookup.getMessage(labels[0]) );
            }

            //wait until the list holds every result before setting new contents
            if ( !owner.findFirstOnly ) {
                // Polls every 200 ms until the model holds every counted result; a find-first
                // search does not wait.
                while ( model.size() != owner.resultCount ) {
                    Thread.sleep( 200 );
                }
            }

            // Stored before the refresh runs, so ListRefresher sees the new model.
            owner.listModel = model;

            // refresh the results list on the event thread
            SwingUtilities.invokeAndWait( new ListRefresher( this ) );

            // The first result is selected only when the loop ran to its end.
            if ( finished ) {
                // select the first search result
                owner.gui.focusComponent( owner.resultsList );

                owner.resultsList.setSelectedIndex( 0 );
            }

            ( (DecoderPanel) owner.decoder ).repaint();

            // Menu items 18 and 19 are enabled again on success and on error alike, except in
            // quick mode.
            if ( !quick ) {

                owner.gui.getMenuItems().getMenuItem( 19 ).setEnabled( true );

                owner.gui.getMenuItems().getMenuItem( 18 ).setEnabled( true );
            }
        } catch ( final Exception e ) {
            // Errors are written only when debug output is enabled.
            if ( DebugUtils.isEnabled() ) {
                DebugUtils.write( labels[2] + e );
            }

            if ( !quick ) {
                owner.gui.getMenuItems().getMenuItem( 19 ).setEnabled( true );

                owner.gui.getMenuItems().getMenuItem( 18 ).setEnabled( true );
            }
        }
    }

    /**
     * Decoded once at class load and read by index in run.
     */
    private static final String[] labels;

    static {
        final String[] encoded = { "", "", "", "", "", "" };
        labels = new String[encoded.length];
        for ( int n = 0; n < encoded.length; n++ ) {
            labels[n] = decode( encoded[n] );
        }
    }

    /**
     * reverses the XOR applied to the stored strings
     */
    private static String decode( final String value ) {
        final char[] chars = value.toCharArray();
        for ( int n = 0; n < chars.length; n++ ) {
            final int key;
            // Key cycle of five values picked by position modulo 5.
            switch ( n % 5 ) {
                case 0: key = 90; break;
                case 1: key = 120; break;
                case 2: key = 120; break;
                case 3: key = 80; break;
                default: key = 18; break;
            }
            chars[n] = (char) ( chars[n] ^ key );
        }
        return new String( chars ).intern();
    }
}
