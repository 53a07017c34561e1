/*
 * Reacts to selection changes in the pane's results list by moving the viewer to the chosen result
 * and highlighting it. Once the selection has settled and no decode is running, the selected row
 * is mapped to a page through itemPages. The listener switches to that page if needed, then waits
 * until decoding ends. If bit 0x10 of searchOptions is set, it highlights every result's areas
 * grouped by page. Otherwise it highlights only the selected result and scrolls to it. Finally,
 * back and forward buttons are enabled or disabled to match the current page.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.DecoderComponent;
import org.jpedal.examples.viewer.DecodeStatus;
import org.jpedal.examples.viewer.commands.ScrollHelper;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.AreaList;

class ThumbnailSelectionListener implements ListSelectionListener {
    final ThumbnailPane pane;

    /**
     * Message key for the page label, built once at class load with the same per-position XOR
     * scheme but different keys.
     */
    private static final String statusPrefix;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 1:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 83);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 88);
                    break;
                case 4:
                    chars[i] = (char) (chars[i] ^ 78);
                    break;
                case 0:
                    chars[i] = (char) (chars[i] ^ 102);
                    break;
            }
        }
        statusPrefix = new String(chars).intern();
    }

    ThumbnailSelectionListener(ThumbnailPane thumbnailPane) {
        pane = thumbnailPane;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {

        // While the selection is still adjusting, only the list is repainted, and the method
        // returns before the page change and the button updates.
        if (e.getValueIsAdjusting()) {
            pane.resultsList.repaint();
            return;
        }

        // only change page when not decoding
        if (!DecodeStatus.isDecoding()) {

            float scaling = pane.gui.getScaling();
            // getSelectedIndex gives -1 when nothing is selected, which skips all page and
            // highlight work.
            int[] selectedIndex = new int[]{pane.resultsList.getSelectedIndex()};

            /**
             * clear existing highlights
             */
            pane.decoder.getHighlights().clearHighlights();

            if (selectedIndex[0] != -1) {

                // itemPages maps a list row to its page number; a null entry marks a row with no
                // page.
                Integer realPageNum = (Integer) pane.itemPages.get(selectedIndex[0]);

                // if real page not found, item is blank
                if (realPageNum != null) {

                    int rp = realPageNum;

                    // The page label, decode and view update happen only when the page actually
                    // changes, so reselecting a result on the current page just redraws its
                    // highlights.
                    if (pane.pageState.getCurrentPage() != rp) {
                        pane.pageState.setCurrentPage(rp);

                        pane.gui.setPageLabel(Messages.getMessage(statusPrefix) + ' ' + pane.pageState.getCurrentPage());
                        pane.decoder.updatePage(scaling, pane.pageState.getCurrentPage());
                        pane.gui.updateView();

                        ((DecoderComponent) pane.decoder).invalidate();
                    }

                    //wait for decoding to finish
                    while (DecodeStatus.isDecoding()) {
                        try {
                            // Polls every 500 ms until decoding ends. An interrupt is printed and
                            // the loop keeps waiting.
                            Thread.sleep(500);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }

                    if ((pane.searchOptions & 0x10) == 16) {

                        // Starting at -1 means the first row with a page always starts a new
                        // group. The group flushed at that point is still empty and is tagged with
                        // page -1.
                        int currentPage = -1;
                        AreaList regionGroup = new AreaList();
                        for (int i = 0; i != pane.resultsList.getModel().getSize(); i++) {
                            Object c = pane.itemPages.get(i);
                            if (c != null) {
                                int thisPage = (Integer) c;
                                // Rows are grouped by runs of equal page. For rows on pages 3, 3,
                                // 5, the page 3 group is added when row 2 is reached, and the page
                                // 5 group is added after the loop.
                                if (thisPage != currentPage) {
                                    regionGroup.trim();
                                    int[][] rects = regionGroup.getAreas();
                                    for (int ww = 0; ww != rects.length; ww++) {
                                        System.out.println(Arrays.toString(rects[ww]));
                                    }

                                    pane.decoder.getHighlights().addHighlights(rects, true, currentPage);
                                    currentPage = thisPage;
                                    regionGroup = new AreaList();
                                }
                                Object o = pane.itemAreas.get(i);
                                // An area entry may be one int[] rectangle or an int[][] of
                                // several; entries of any other type add nothing.
                                if (o instanceof int[]) {
                                    regionGroup.addArea((int[]) o);
                                }
                                if (o instanceof int[][]) {
                                    int[][] rects = ((int[][]) o);
                                    for (int ww = 0; ww != rects.length; ww++) {
                                        regionGroup.addArea(rects[ww]);
                                    }
                                }
                            }
                        }
                        // Flushes the final group, which the loop never reaches a page change for.
                        regionGroup.trim();
                        int[][] rects = regionGroup.getAreas();

                        pane.decoder.getHighlights().addHighlights(rects, true, currentPage);
                    } else {
                        int thisPage = (Integer) pane.itemPages.get(selectedIndex[0]);
                        AreaList regionGroup = new AreaList();
                        Object o = pane.itemAreas.get(selectedIndex[0]);
                        int[] reg = null;
                        if (o instanceof int[]) {
                            regionGroup.addArea((int[]) o);
                            reg = (int[]) o;
                        }
                        if (o instanceof int[][]) {
                            int[][] rects = ((int[][]) o);
                            // For a multi-rectangle result, the first rectangle is the scroll
                            // target.
                            reg = rects[0];
                            for (int ww = 0; ww != rects.length; ww++) {
                                regionGroup.addArea(rects[ww]);
                            }
                        }
                        // Scrolling is skipped when the area entry is neither form, but the
                        // highlight call below still runs.
                        if (reg != null) {
                            ScrollHelper.scrollToArea(reg, thisPage, pane.decoder);
                        }
                        regionGroup.trim();
                        pane.decoder.getHighlights().addHighlights(regionGroup.getAreas(), true, thisPage);
                    }


                    pane.decoder.setViewMode(0);
                    pane.decoder.getDisplay().refresh();

                }
            }
        }

        // These button updates run on every settled event, including when a decode is in progress
        // or nothing is selected. Back is disabled on page 1 and forward on the last page.
        if (pane.pageState.getCurrentPage() == 1) {
            pane.gui.getButtons().setBackEnabled(false);
        } else {
            pane.gui.getButtons().setBackEnabled(true);
        }

        if (pane.pageState.getCurrentPage() == pane.decoder.getPageCount()) {
            pane.gui.getButtons().setForwardEnabled(false);
        } else {
            pane.gui.getButtons().setForwardEnabled(true);
        }
    }

}
