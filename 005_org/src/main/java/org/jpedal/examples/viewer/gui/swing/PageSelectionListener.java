/*
 * Reacts to a settled selection in the search results list by moving the viewer to that result's
 * page and drawing highlight rectangles for the matches. The owning SearchWindow supplies parallel
 * lists: resultPages holds the page number for each list row, and resultAreas holds either one
 * rectangle (int[]) or several (int[][]) for the same row. When search type bit 16 is set, every
 * result in the list is highlighted, grouped by page; otherwise only the selected row's areas are
 * highlighted and the view scrolls to its first rectangle. The back and forward buttons are then
 * enabled or disabled from the resulting current page.
 */
package org.jpedal.examples.viewer.gui.swing;

import java.util.Arrays;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jpedal.PdfPanel;
import org.jpedal.examples.viewer.ViewerState;
import org.jpedal.examples.viewer.commands.ScrollCommand;
import org.jpedal.utils.Messages;
import org.jpedal.utils.repositories.generic.IntArrayList;

class PageSelectionListener implements ListSelectionListener {
    final SearchWindow owner;

    private static final String TEXT = decode("");

    PageSelectionListener(SearchWindow owner) {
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
                    key = 11;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void valueChanged(ListSelectionEvent event) {
        // Only a settled selection does work; while the selection is still adjusting, the list is
        // just repainted.
        if (!event.getValueIsAdjusting()) {
            // Skips page moves and highlighting while a decode is running, though the navigation
            // buttons below are still updated.
            if (!ViewerState.isDecoding()) {
                float scaling = this.owner.gui.getScaling();
                int selectedIndex = this.owner.resultsList.getSelectedIndex();
                // Old highlights are cleared before the selection check, so a cleared selection
                // (index -1) leaves the page with no highlights.
                this.owner.decoder.getHighlights().clear();
                if (selectedIndex != -1) {
                    // resultPages is indexed by list row; a null entry means nothing is moved or
                    // drawn for that row.
                    Object pageEntry = this.owner.resultPages.get(selectedIndex);
                    if (pageEntry != null) {
                        int page = (Integer) pageEntry;
                        // The page is changed and redecoded only when the result lies on another
                        // page; otherwise only the highlights change.
                        if (this.owner.pageInfo.getCurrentPage() != page) {
                            this.owner.pageInfo.setCurrentPage(page);
                            this.owner.gui.setPageText(Messages.getMessage(TEXT) + ' ' + this.owner.pageInfo.getCurrentPage());
                            // Uses the scaling read before the change, so the new page keeps the
                            // current zoom.
                            this.owner.decoder.setScalingAndPage(scaling, this.owner.pageInfo.getCurrentPage());
                            this.owner.gui.updateView();
                            ((PdfPanel) this.owner.decoder).invalidate();
                        }

                        // wait until the page has finished decoding
                        while (ViewerState.isDecoding()) {
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        IntArrayList areas;
                        int resultPage;
                        int[][] collected;
                        // Bit 16 of searchTypes selects highlight-all mode; SearchActionListener
                        // builds this mask from its checkboxes.
                        if ((this.owner.searchTypes & 16) == 16) {
                            // highlight every result, grouped page by page
                            areas = new IntArrayList();
                            // -1 marks that no page group has started yet; at the first row the
                            // still-empty list is passed to addHighlights under page -1 before the
                            // real page is taken.
                            resultPage = -1;

                            for (int index = 0; index != this.owner.resultsList.getModel().getSize(); ++index) {
                                pageEntry = this.owner.resultPages.get(index);
                                if (pageEntry != null) {
                                    int entryPage = (Integer) pageEntry;
                                    // Areas are gathered until a row with a different page
                                    // appears, then flushed to the previous page and a new list is
                                    // started. For rows on pages 3, 3, 5, both page-3 areas are
                                    // sent when the page-5 row is reached.
                                    if (entryPage != resultPage) {
                                        areas.trim();
                                        collected = areas.getArrays();

                                        for (int i = 0; i != collected.length; ++i) {
                                            System.out.println(Arrays.toString(collected[i]));
                                        }

                                        this.owner.decoder.getHighlights().addHighlights(collected, true, resultPage);
                                        resultPage = entryPage;
                                        areas = new IntArrayList();
                                    }

                                    Object areaEntry = this.owner.resultAreas.get(index);
                                    // A row holds either one rectangle or an array of them; both
                                    // shapes are flattened into the same list.
                                    if (areaEntry instanceof int[]) {
                                        areas.add((int[]) areaEntry);
                                    }

                                    if (areaEntry instanceof int[][]) {
                                        int[][] entryAreas = (int[][]) areaEntry;

                                        for (int i = 0; i != entryAreas.length; ++i) {
                                            areas.add(entryAreas[i]);
                                        }
                                    }
                                }
                            }

                            // The last page group is never followed by a change of page, so it is
                            // flushed here after the loop.
                            areas.trim();
                            collected = areas.getArrays();
                            this.owner.decoder.getHighlights().addHighlights(collected, true, resultPage);
                        } else {
                            // Reads the selected row directly; the null check above has already
                            // confirmed that its page entry exists.
                            resultPage = (Integer) this.owner.resultPages.get(selectedIndex);
                            areas = new IntArrayList();
                            int[] firstArea = null;
                            Object areaEntry = this.owner.resultAreas.get(selectedIndex);
                            if (areaEntry instanceof int[]) {
                                areas.add((int[]) areaEntry);
                                firstArea = (int[]) areaEntry;
                            }

                            if (areaEntry instanceof int[][]) {
                                collected = (int[][]) areaEntry;
                                // With several rectangles, the first one becomes the scroll
                                // target.
                                firstArea = collected[0];

                                for (int i = 0; i != collected.length; ++i) {
                                    areas.add(collected[i]);
                                }
                            }

                            // No scroll happens when the row's entry is neither an int[] nor an
                            // int[][].
                            if (firstArea != null) {
                                ScrollCommand.scrollToArea(firstArea, resultPage, this.owner.decoder);
                            }

                            areas.trim();
                            this.owner.decoder.getHighlights().addHighlights(areas.getArrays(), true, resultPage);
                        }

                        // Resets the display offset and redraws so the new highlights appear.
                        this.owner.decoder.setDisplayOffset(0);
                        this.owner.decoder.getDisplay().refresh();
                    }
                }
            }

            // Back is disabled on page 1 and forward on the last page; this runs for every settled
            // change, even when no row is selected or decoding was in progress.
            if (this.owner.pageInfo.getCurrentPage() == 1) {
                this.owner.gui.getButtons().setBackEnabled(false);
            } else {
                this.owner.gui.getButtons().setBackEnabled(true);
            }

            if (this.owner.pageInfo.getCurrentPage() == this.owner.decoder.getPageCount()) {
                this.owner.gui.getButtons().setForwardEnabled(false);
            } else {
                this.owner.gui.getButtons().setForwardEnabled(true);
            }
        } else {
            this.owner.resultsList.repaint();
        }

    }
}
