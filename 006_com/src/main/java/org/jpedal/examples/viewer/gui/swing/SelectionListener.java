/*
 * Reacts to a new selection in the search results list. It moves the viewer to the page of the
 * chosen hit and waits until the viewer is no longer processing. It then draws highlights either
 * for every hit, grouped by page, when the highlight-all bit is set, or for only the chosen hit
 * after scrolling to it. Hit pages and rectangles come from the panel's resultPages and
 * resultAreas, which are read with the same index as the list model. Afterwards it enables or
 * disables the back and forward navigation buttons for the page now shown.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.examples.viewer.commands.Scroll;
import org.jpedal.utils.Messages;

/**make a result returned highlight if user clicks on it
 */

class SelectionListener implements ListSelectionListener {

    /**
     * Message key for the status text that shows the new page number.
     */
    private final static String prefix = decode("");

    final SearchPanel panel;

    SelectionListener(final SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public void valueChanged(final ListSelectionEvent listSelectionEvent) {

        // While the selection is still adjusting, only the list is repainted (see the else
        // branch).
        if (!listSelectionEvent.getValueIsAdjusting()) {

            // Nothing is moved or highlighted while the viewer is busy, but the navigation buttons
            // below are still updated.
            if (!org.jpedal.examples.viewer.Viewer.isProcessing()) {

            final float scaling = panel.currentGUI.getScaling();
            final int index = panel.resultsList.getSelectedIndex();

            // Old highlights are cleared first, so they disappear even when the selection becomes
            // empty.
            panel.decoder.getTextHighlighter().clearHighlights();

            if (index != -1){  //-1 is no selection

                // Null page entries are skipped, with no move and no highlight.
                final Object ptr = panel.resultPages.get(index);

                if(ptr!=null) {

                    final int pageToShow = (Integer) ptr;

                    // The page is changed and re-rendered at the current scaling only when the hit
                    // is on a different page.
                    if (panel.commonValues.getCurrentPage() != pageToShow) {

                        panel.commonValues.setCurrentPage(pageToShow);
                        panel.currentGUI.setStatusMessage(Messages.getMessage(prefix) + ' ' + panel.commonValues.getCurrentPage());
                        panel.decoder.setPageParameters(scaling, panel.commonValues.getCurrentPage());
                        panel.currentGUI.refreshView();
                        ((org.jpedal.PdfDecoder) panel.decoder).invalidate();
                    }

                    //wait while the viewer is busy
                    while (org.jpedal.examples.viewer.Viewer.isProcessing()) {
                        // Polls every 500 ms on the thread that delivered the event. An interrupt
                        // is printed and the wait goes on.
                        try {
                            Thread.sleep(500);
                        } catch (final InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // 0x10 is the highlight-all bit set from the options checkbox.
                    if ((panel.searchTypes & 0x10) == 16) {

                        //highlight all results
                        org.jpedal.utils.repositories.generic.IntArrayVector boxes = new org.jpedal.utils.repositories.generic.IntArrayVector();
                        // Starting at -1 makes the first hit count as a page change, so the first
                        // flush passes an empty set for page -1.
                        int currentPage = -1;
                        for (int jj = 0; jj != panel.resultsList.getModel().getSize(); jj++) {
                            final Object value = panel.resultPages.get(jj);
                            if (value != null) {
                                final int page = (Integer) value;


                                // Hits are grouped by runs of the same page: for pages 3, 3, 5,
                                // the boxes for page 3 are flushed when 5 is reached, and page 5
                                // is flushed after the loop. A page that shows up in two separate
                                // runs is flushed twice.
                                if (page != currentPage) {

                                    boxes.trim();
                                    final int[][] rectangleCoord = boxes.get();
                                    //flush and draw
                                    for (int ii = 0; ii != rectangleCoord.length; ii++) {
                                        // Each rectangle is printed to standard output before the
                                        // group is passed on.
                                        System.out.println(Arrays.toString(rectangleCoord[ii]));
                                    }
                                    panel.decoder.getTextHighlighter().addHighlights(rectangleCoord, true, currentPage);

                                    currentPage = page;
                                    boxes = new org.jpedal.utils.repositories.generic.IntArrayVector();

                                }

                                // An area is either one rectangle or an array of rectangles for a
                                // hit that spans several pieces; both forms are collected.
                                final Object highlightRectangle = panel.resultAreas.get(jj);

                                if (highlightRectangle instanceof int[]) {
                                    boxes.addElement((int[]) highlightRectangle);
                                }

                                if (highlightRectangle instanceof int[][]) {
                                    final int[][] box = (int[][]) highlightRectangle;
                                    for (int ii = 0; ii != box.length; ii++) {
                                        boxes.addElement(box[ii]);
                                    }
                                }
                            }
                        }

                        // Flushes the last page group, which the loop never reaches.
                        boxes.trim();
                        final int[][] rectangleCoord = boxes.get();
                        //flush and draw
                        panel.decoder.getTextHighlighter().addHighlights(rectangleCoord, true, currentPage);

                    } else {

                        // Only the selected hit is highlighted here.
                        final int page = (Integer) panel.resultPages.get(index);
                        final org.jpedal.utils.repositories.generic.IntArrayVector boxes = new org.jpedal.utils.repositories.generic.IntArrayVector();
                        int[] rectangleCoord = null;
                        final Object highlightRectangle = panel.resultAreas.get(index);

                        if (highlightRectangle instanceof int[]) {
                            boxes.addElement((int[]) highlightRectangle);
                            rectangleCoord = (int[]) highlightRectangle;
                        }

                        if (highlightRectangle instanceof int[][]) {
                            final int[][] box = (int[][]) highlightRectangle;
                            // For a hit in several pieces, the scroll goes to its first rectangle.
                            rectangleCoord = box[0];
                            for (int ii = 0; ii != box.length; ii++) {
                                boxes.addElement(box[ii]);
                            }
                        }

                        // rectangleCoord stays null when the area is neither form, so there is no
                        // scroll and an empty highlight set is drawn.
                        if (rectangleCoord != null) {
                            Scroll.scrollToArea(rectangleCoord, page, panel.decoder);
                        }

                        boxes.trim();
                        final int[][] rectangleCoord2 = boxes.get();

                        //flush and draw
                        panel.decoder.getTextHighlighter().addHighlights(rectangleCoord2, true, page);
                    }

                    panel.decoder.setDisplayView(0);
                    panel.decoder.getPages().refreshDisplay();
                }
            }
            }

            // Back is disabled on page 1 and forward on the last page, so a one-page document
            // disables both.
            if (panel.commonValues.getCurrentPage() == 1) {
                panel.currentGUI.getButtons().setBackNavigationButtonsEnabled(false);
            } else {
                panel.currentGUI.getButtons().setBackNavigationButtonsEnabled(true);
            }

            if (panel.commonValues.getCurrentPage() == panel.decoder.getPageCount()) {
                panel.currentGUI.getButtons().setForwardNavigationButtonsEnabled(false);
            } else {
                panel.currentGUI.getButtons().setForwardNavigationButtonsEnabled(true);
            }


        }else{
            // Adjusting events only repaint the list.
            panel.resultsList.repaint();
        }
    }

    //reverses the character masking of the stored text
    private static String decode(final String value) {
        // Each character is XORed with one of five masks (11, 79, 49, 45, 43) picked by its
        // position mod 5. Doing the XOR again gives back the input, and the result is interned.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 11;
                    break;
                case 1:
                    mask = 79;
                    break;
                case 2:
                    mask = 49;
                    break;
                case 3:
                    mask = 45;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
