/*
 * Moves the viewer to the page of the chosen search result and draws its highlights. Once a
 * selection settles and the viewer is not busy, it clears the old highlights and finds the
 * result's page in resultPages. It switches page only if needed and waits until decoding is done.
 * It then highlights either every result, grouped by page, when the highlight-all bit is set, or
 * only the chosen result, scrolling to it. The back and forward navigation items are updated after
 * every settled event, even when the viewer was busy.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.DecoderPanel;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.commands.ResultScroller;
import org.jpedal.utils.TextLookup;
import org.jpedal.utils.repositories.generic.IntRectVector;

/**
 * sends the user to the page of the search result clicked on
 */
class PageSelectionListener implements ListSelectionListener {

    final SearchPane owner;

    PageSelectionListener( SearchPane searchPane1 ) {
        owner = searchPane1;
    }

    /**
     * when fired sends the user to the page selected in the search result and highlights that
     * particular result on the page
     */
    @Override
    public void valueChanged( final ListSelectionEvent e ) {

        // While the selection is still changing only the list repaints; navigation waits for the
        // final event.
        if ( e.getValueIsAdjusting() ) {
            owner.resultsList.repaint();

            return;
        }

        // A busy viewer makes the click do nothing except the navigation updates at the end.
        if ( !Viewer.isBusy() ) {

            final float displayScale = owner.gui.getScaling();
            final int selectedSearchResult = owner.resultsList.getSelectedIndex();

            // Cleared before the index is checked, so a cleared selection of -1 still removes old
            // highlights.
            owner.decoder.getHighlights().clearHighlights();

            if ( selectedSearchResult != -1 ) {
                // The boxed index is the key into resultPages here and into resultPages and
                // resultAreas in the single-result branch.
                final Integer i = selectedSearchResult;
                final Object nextPage = owner.resultPages.get( i );

                // A result with no recorded page is skipped, and no highlights or refresh follow.
                if ( nextPage != null ) {

                    final int page = (Integer) nextPage;
                    // The page is changed and redecoded only when it differs; a result on the
                    // current page just gets new highlights.
                    if ( owner.pageValues.getCurrentPage() != page ) {
                        owner.pageValues.setCurrentPage( page );

                        owner.gui.setMessage( TextLookup.getMessage(pageLabel) + ' ' + owner.pageValues.getCurrentPage() );
                        owner.decoder.setPageParameters( displayScale, owner.pageValues.getCurrentPage() );

                        // reset the nav buttons
                        owner.gui.resetNavButtons();


                        ( (DecoderPanel) owner.decoder ).invalidate();
                    }
                    // wait while the viewer is busy
                    while ( Viewer.isBusy() ) {
                        // Polls every 500 ms until decoding finishes, so highlights are added to
                        // the new page; an interrupt is printed and polling goes on.
                        try {
                            Thread.sleep( 500 );
                        } catch ( final InterruptedException e1 ) {
                            e1.printStackTrace();
                        }
                    }

                    // Bit 0x10 is the highlight-all option set by OptionsActionListener.
                    if ( ( owner.searchOptions & 0x10 ) == 16 ) {

                        // collect the areas of all results, page by page
                        IntRectVector results = new IntRectVector();

                        // Starting at -1 makes the first result with a page open a new group; that
                        // first flush passes the still-empty vector with page -1.
                        int currentPage = -1;
                        for ( int i1 = 0; i1 != owner.resultsList.getModel().getSize(); i1++ ) {
                            final Object currentPageNumber = owner.resultPages.get( i1 );

                            if ( currentPageNumber != null ) {

                                //if new page, flush the current page
                                if ( (Integer) currentPageNumber != currentPage ) {

                                    //flush previous page
                                    results.trim();
                                    final int[][] display = results.get();

                                    for ( int zz = 0; zz != display.length; zz++ ) {
                                        System.out.println( Arrays.toString( display[zz] ) );
                                    }
                                    owner.decoder.getHighlights().addHighlights( display, true, currentPage );
                                    // Groups follow runs of equal pages in list order; with pages
                                    // 2, 2, 5 the two page-2 areas are flushed when 5 arrives, and
                                    // page 5 is flushed after the loop.
                                    currentPage = (Integer) currentPageNumber;

                                    results = new IntRectVector();
                                }

                                // An area entry is either one rectangle as int[] or several as
                                // int[][]; each rectangle joins the current group.
                                final Object next = owner.resultAreas.get( i1 );

                                //add rect
                                if ( next instanceof int[] ) {
                                    results.add( (int[]) next );
                                }

                                if ( next instanceof int[][] ) {
                                    final int[][] rect = (int[][]) next;

                                    for ( int z = 0; z != rect.length; z++ ) {
                                        results.add( rect[z] );
                                    }
                                }
                            }
                        }

                        //flush final page
                        results.trim();

                        // The last group is added here because flushing inside the loop happens
                        // only on a change of page.
                        final int[][] display = results.get();
                        owner.decoder.getHighlights().addHighlights( display, true, currentPage );
                    } else {

                        // Reads the same page as above for the chosen result.
                        final int page_on = (Integer) owner.resultPages.get( i );

                        final IntRectVector results = new IntRectVector();

                        final Object next = owner.resultAreas.get( i );

                        int[] result = null;

                        //add rect
                        if ( next instanceof int[] ) {
                            results.add( (int[]) next );

                            result = (int[]) next;
                        }

                        if ( next instanceof int[][] ) {
                            final int[][] rect = (int[][]) next;

                            // A result spanning several rectangles is scrolled to by its first
                            // rectangle.
                            result = rect[0];

                            for ( int z = 0; z != rect.length; z++ ) {
                                results.add( rect[z] );
                            }
                        }

                        // Scrolling happens only when the area entry is int[] or int[][].
                        if ( result != null ) {
                            ResultScroller.scrollTo( result, page_on, owner.decoder );
                        }

                        results.trim();
                        final int[][] display = results.get();
                        owner.decoder.getHighlights().addHighlights( display, true, page_on );
                    }

                    // The view offset is reset before the display redraws the page and its
                    // highlights.
                    owner.decoder.setViewOffset( 0 );
                    owner.decoder.getDisplay().refreshDisplay();
                }
            }
        }

        // Page 1 disables back and the last page disables forward; a one-page document disables
        // both.
        if ( owner.pageValues.getCurrentPage() == 1 ) {
            owner.gui.getMenuItems().setBackNavigationEnabled( false );
        } else {
              owner.gui.getMenuItems().setBackNavigationEnabled( true );
        }

        if ( owner.pageValues.getCurrentPage() == owner.decoder.getPageCount() ) {
            owner.gui.getMenuItems().setForwardNavigationEnabled( false );
        } else {
              owner.gui.getMenuItems().setForwardNavigationEnabled( true );
        }
    }

    /**
     * Message key placed before the page number in the status message.
     */
    private static final String pageLabel;

    static {
        pageLabel = decode( "" );
    }

    /**
     * reverses the XOR applied to the stored string
     */
    private static String decode( final String value ) {
        final char[] chars = value.toCharArray();
        for ( int n = 0; n < chars.length; n++ ) {
            final int key;
            switch ( n % 5 ) {
                // Key cycle of five values picked by position modulo 5.
                case 0: key = 50; break;
                case 1: key = 4; break;
                case 2: key = 12; break;
                case 3: key = 126; break;
                default: key = 103; break;
            }
            chars[n] = (char) ( chars[n] ^ key );
        }
        return new String( chars ).intern();
    }
}
