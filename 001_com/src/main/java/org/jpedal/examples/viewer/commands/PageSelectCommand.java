/*
 * Moves the search selection back to the previous result. When the selection is already at the top
 * of the current page's list, it searches earlier pages and wraps to the last page, then switches
 * page and updates the highlights. Per-page result lists come from SearchPanel, ViewerGui shows
 * the list and moves the view, and the PdfDecoder's text highlighter marks the hits. The returned
 * Integer is BACKPAGE after a wrap, EMPTYPAGE when no results are found, FORWARDPAGE when the
 * selection ends on the first result of the first page, and null otherwise.
 */
package org.jpedal.examples.viewer.commands;

import org.jpedal.examples.viewer.Commands;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.gui.swing.SearchList;
import org.jpedal.examples.viewer.gui.swing.SearchPanel;
import org.jpedal.gui.ViewerGui;
import org.jpedal.PdfDecoder;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

public class PageSelectCommand {

    /**
     * Slot 0 is the message key that prefixes the page number in the status bar, and slot 1
     * prefixes the logged exception while waiting for decoding.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static {
        // Same decoding scheme, with the key cycle 119, 2, 56, 105, 70. The first pass fills slot
        // 0, and step 0 fills slot 1 and publishes the table.
        String[] table = new String[2];
        String[] target = table;
        int slot = 0;
        String encoded = "";
        int nextStep = -1;
        decode: while (true) {
            int step = nextStep;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            if (length <= 1) {
                phase = 0;
            } else {
                phase = 1;
            }
            while (true) {
                if (phase == 0) {
                    char[] work = buffer;
                    int index = pos;
                    while (true) {
                        char c = work[index];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 119;
                                break;
                            case 1:
                                key = 2;
                                break;
                            case 2:
                                key = 56;
                                break;
                            case 3:
                                key = 105;
                                break;
                            default:
                                key = 70;
                                break;
                        }
                        work[index] = (char) (c ^ key);
                        pos++;
                        if ((limit = limit) != 0) {
                            break;
                        }
                        work = buffer;
                        index = limit;
                    }
                    phase = 1;
                    continue;
                }
                if ((limit = limit) <= pos) {
                    String decoded = new String(buffer).intern();
                    switch (step) {
                        case 0:
                            target[slot] = decoded;
                            STRINGS = table;
                            break decode;
                        default:
                            target[slot] = decoded;
                            target = table;
                            slot = 1;
                            encoded = "";
                            nextStep = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Every return value is set inside the currentCommand == null branch, except FORWARDPAGE,
     * which is checked at the very end.
     */
    public static Integer selectPage(Object[] currentCommand, Viewer currentGUI, ViewerGui flag, PdfDecoder state, SearchPanel pages) {
        /**
         * move back to the previous search result
         */
        Integer value=null;
        // Stays null when currentCommand is non-null, and the final FORWARDPAGE test relies on
        // that to skip its index check.
        SearchList listModel = null;
        if(currentCommand == null) {

            listModel = pages.getResults(currentGUI.getCurrentPage());

            // A selected index of -1 is reset to 0, so "nothing selected" is handled like "first
            // result selected" and leads to the search on earlier pages.
            int newPageNum = listModel.getSelectedIndex();
            if (newPageNum < 0) {
                listModel.setSelectedIndex(newPageNum = 0);
            }

            // Captured before any page change so the highlight-all step later can tell whether
            // navigation actually moved to another page.
            int currentPage = currentGUI.getCurrentPage();
            // Index 0 or an empty list means there is no earlier result on this page; otherwise
            // the selection simply steps back one, for example from 3 to 2 on the same page.
            if((newPageNum == 0 || listModel.getResultCount() == 0)) {

                // at the top of the list so move back to an earlier page with results

                int pageCount = currentGUI.getCurrentPage() - 1;
                // Before page 1 the search wraps to the last page; for example, on page 1 of 10 it
                // starts at page 10.
                if (pageCount < 1) {
                    pageCount = currentGUI.getPageCount();
                }

                listModel = pages.getResults(pageCount);

                //skip back over pages without results
                while ((listModel.getResultCount() < 1) && (pageCount > 0) &&
                        (pages.getViewStyle() == 2)) {

                    // Loads the list and then decrements, so on exit pageCount is one below the
                    // page whose list is held. Example: from page 6, with page 5 empty and page 4
                    // holding hits, the loop loads 5 (pageCount 4), loads 4 (pageCount 3), then
                    // stops holding page 4. It runs only in view style 2; otherwise the first
                    // candidate list is kept even when empty.
                    listModel = pages.getResults(pageCount);

                    pageCount--;
                }

                //if gone off the end, start from last page
                if ((listModel.getResultCount() < 1) && (pageCount == 0)) {

                    // wrap round from first page to last
                    pageCount = currentGUI.getPageCount();

                    // Reached only when the backward scan ran down to page 0 with nothing found,
                    // so the search restarts from the last page.
                    listModel = pages.getResults(pageCount);

                    // Set as soon as the wrap happens, even if no result turns up; in that case
                    // EMPTYPAGE below replaces it.
                    value= Commands.BACKPAGE;
                    //skip back over pages without results, stopping at our current page
                    while ((listModel.getResultCount() < 1) &&
                            (pageCount >= currentGUI.getCurrentPage())) {

                        // Outside view style 2 the wrap looks only at the last page and does not
                        // scan further back.
                        if (pages.getViewStyle() != 2) {
                            break;
                        }

                        // This scan stops once pageCount falls below the current page, so it
                        // covers only pages from the last one down to the current one.
                        listModel = pages.getResults(pageCount);

                        pageCount--;
                    }
                }

                //no results found
                if (listModel.getResultCount() < 1) {
                    // Overrides BACKPAGE, so an empty search reports EMPTYPAGE even after a wrap.
                    value = Commands.EMPTYPAGE;
                }

                // Selects the last result of the chosen list, for example index 3 of 4 results.
                // With no results this becomes -1, which skips the navigation below.
                newPageNum = listModel.getResultCount() - 1;

            } else {
                // Stays on the same page, so no list change is needed before it is shown.
                newPageNum--;
            }

            // The chosen list is shown before its selection is set, and the index is then read
            // back from the model below.
            flag.setResults(listModel);
            listModel.setSelectedIndex(newPageNum);

            //don't change page while a file is being decoded
            if (!Viewer.isProcessing()) {
                //get current scaling
                float scaling = flag.getScaling();

                // Read back from the model so the navigation uses whatever index the list actually
                // holds, including -1 for an empty list.
                newPageNum = listModel.getSelectedIndex();

                //clear old highlights unless all results are highlighted
                if (!currentGUI.isHighlightAll()) {
                    // Highlights from the previous result are cleared only when each result is
                    // highlighted alone.
                    state.getTextHighlighter().clearHighlights();
                }
                if (newPageNum != -1) {
                    // getTextPages maps a result index to its page number, and a null entry skips
                    // navigation and highlighting.
                    Object value2 = listModel.getTextPages().get(newPageNum);
                    if (value2 != null) {
                        int pageNumber = (Integer) value2;
                        // The status line, page parameters and view refresh are updated only when
                        // the result is on a different page.
                        if((currentGUI.getCurrentPage() != pageNumber)) {
                            currentGUI.setCurrentPage(pageNumber);
                            flag.setStatusMessage(Messages.getMessage(STRINGS[0]) + ' ' + currentGUI.getCurrentPage());
                            //change location
                            state.setPageParameters(scaling, currentGUI.getCurrentPage());
                            flag.refreshView();
                        }

                        //wait until the page has been decoded
                        while (Viewer.isProcessing()) {

                            // Polls every 5 seconds until Viewer.isProcessing() is false, so
                            // highlights go onto a decoded page. An exception during the sleep is
                            // logged and the polling continues.
                            try {

                                //wait 5 seconds
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                if(LogWriter.isOutput())
                                    LogWriter.log(STRINGS[1] + e);
                            }

                        }

                        //highlight all results on the new page
                        if (currentPage != pageNumber && currentGUI.isHighlightAll()) {

                            //collect result areas for the page
                            org.jpedal.utils.repositories.generic.IntArrayStore textPages=new org.jpedal.utils.repositories.generic.IntArrayStore();

                            //extract results for this page
                            for(int ii=0;ii!=listModel.getResultCount();ii++){
                                // Collects every result on pageNumber. An area is either one box
                                // as int[] or several word boxes as int[][], and the two
                                // instanceof tests add both shapes to the same store.
                                if((Integer) listModel.getTextPages().get(ii)==pageNumber){
                                    Object pageData=listModel.getTextAreas().get(ii);
                                    if(pageData instanceof int[])
                                        textPages.addElement((int[]) pageData);
                                    if(pageData instanceof int[][]){
                                        int[][] wordData=(int[][]) pageData;
                                        for(int k=0;k!=wordData.length;k++){
                                            textPages.addElement(wordData[k]);
                                        }
                                    }
                                }
                            }
                            // Trimmed before get() so the array passed on holds only the boxes
                            // that were added.
                            textPages.trim();

                            int[][] boxes2Show=textPages.get();

                            // Reached only when the page changed and highlight-all is on, so the
                            // full set for the new page is added once per page change.
                            state.getTextHighlighter().addHighlights(boxes2Show, true, pageNumber);
                        }

                        //otherwise highlight just the selected result
                        if (!currentGUI.isHighlightAll()) {
                            // Highlights only the selected result; a single int[] box is wrapped
                            // into int[][] to match addHighlights.
                            Object highlight = listModel.getTextAreas().get(newPageNum);

                            if (highlight instanceof int[])
                                state.getTextHighlighter().addHighlights(new int[][]{(int[]) highlight}, true, pageNumber);
                            else
                                state.getTextHighlighter().addHighlights((int[][]) highlight, true, pageNumber);
                        }

                        // The display is repainted after the highlights change, and then the view
                        // moves to the current page.
                        state.refreshDisplay();
                        flag.goToPage(currentGUI.getCurrentPage());

                    }

                }
            }
            // Page navigation buttons are updated even when decoding is in progress and the page
            // was not changed.
            flag.getButtons().updatePageNavigation(flag);
        }
        // When the selection ends on index 0 of the first page, FORWARDPAGE replaces any earlier
        // return value.
        if(currentGUI.getCurrentPage() ==pages.getFirstPage() && listModel != null && listModel.getSelectedIndex() ==0) {
            value = Commands.FORWARDPAGE;
        }
        return value;
    }
}
