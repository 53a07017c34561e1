/*
 * Runs a search over a range of pages and publishes the hits. It picks the whole document or only
 * the current page, and can rotate the order so the scan starts at the viewer's current page. Each
 * page, or only its stored areas, is searched through SearchPanel, and a status label is updated
 * along the way. The filled list model is then put into the panel and ResultsUpdater is run on the
 * Swing event thread, after which the first hit is selected. It must run off the event thread,
 * because it sleeps and calls invokeAndWait, which cannot be called from that thread.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.jpedal.utils.Messages;

/**
 * Runs the search over the pages and fills the results list
 */
class ResultsLoader implements Runnable {

    /**
     * Message keys and text pieces for the status label and the log, worked out once in the static
     * block.
     */
    private static final String[] text;

    static {
        final String[] encoded = {"", "", "", "", "", ""};
        text = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            text[i] = decode(encoded[i]);
        }
    }

    final SearchPanel panel;

    ResultsLoader(final SearchPanel searchPanel) {
        panel = searchPanel;
    }

    @Override
    public void run() {

        // The flag is read and then cleared, so fast mode lasts for this run only; while it is
        // set, status text and button updates are skipped.
        final boolean fastResultsMode = SearchPanel.isFastResultsMode(panel);
        SearchPanel.setFastResultsMode(panel, false);

        // The option bit mask is fetched once and used for every page.
        final int options = SearchPanel.getSearchOptions(panel);

        try{

            DefaultListModel list;
                // Reusing the model adds the new hits after the earlier ones; a fresh model starts
                // the results list empty.
                if (panel.reuseListModel) {
                    list = panel.resultsModel;
                } else {
                    list = new DefaultListModel();
                }

                int start = 1;
                // The end page is exclusive and the loop tests with !=. For 10 pages the loop
                // covers 1 to 10 with end 11; in single-page mode with current page 4 it covers
                // only 4, with end 5.
                int endPage = panel.decoder.getPageCount() + 1;

                if (panel.singlePageSearch) {
                    start = panel.decoder.getPageNumber();
                    endPage = start + 1;
                }

                final int offset = panel.commonValues.getCurrentPage();

                int currentPageNumber;
                boolean finished = true;

                for (int page = start; page != endPage; page++) {

                    if (panel.usePageOffset) {
                        // In offset mode, a results-list status of 1 or more stops the scan before
                        // the next page.
                        if (panel.resultsList.getStatus() >= 1) {
                            break;
                        }

                        // This rotates the order to start at the viewer's page. With 10 pages and
                        // current page 7, loop page 1 maps to 7, 4 maps to 10, and 5 maps to 11
                        // and wraps to 1.
                        currentPageNumber = page+(offset-1);

                        if(currentPageNumber>panel.commonValues.getPageCount())
                            currentPageNumber=currentPageNumber-panel.commonValues.getPageCount();
                    } else {
                        currentPageNumber = page;
                    }

                    //search only the stored areas of the page if there are any
                    if (SearchPanel.getSearchAreas(panel) !=null) {

                        // When an area map exists, pages with no entry are skipped and finished
                        // keeps its earlier value.
                        final int[][] blockList = (int[][]) SearchPanel.getSearchAreas(panel).get(currentPageNumber);
                        if (blockList != null) {
                            for (int ii = blockList.length - 1; ii > -1; ii--) {
                                final int[] showLoc = blockList[ii];
                                // Blocks hold x, y, width and height and are passed as corner
                                // pairs: {10, 20, 100, 50} becomes 10, 20, 110, 70. Each call
                                // overwrites finished, so only the result for block 0, the last
                                // one searched, counts.
                                finished = SearchPanel.searchPageArea(panel, currentPageNumber, showLoc[0], showLoc[1], showLoc[0] + showLoc[2], showLoc[1] + showLoc[3], options, list);
                            }
                        }

                    } else {

                        finished = SearchPanel.searchPage(panel, currentPageNumber, options, list);
                    }

                    //stop when the search returns false
                    if (!finished) {
                        // This also stops the first hit from being selected after the loop,
                        // because finished stays false.
                        break;
                    }

                    //allows us to run in silent mode
                    if (!fastResultsMode) {
                        // The label is updated when there are hits, or on every sixteenth page
                        // such as 16 or 32.
                        if ((list.getSize() > 0) | (currentPageNumber % 16 == 0)) {
                            panel.statusLabel.setText(Messages.getMessage(text[3]) + ' ' + SearchPanel.getResultCount(panel) + ' ' + Messages.getMessage(text[2]) + currentPageNumber);
                        }
                    }
                }

                if (!fastResultsMode) {
                    // Final summary with the total number of results.
                    panel.statusLabel.setText(Messages.getMessage(text[4]) + ' ' + SearchPanel.getResultCount(panel) + text[5] + Messages.getMessage(text[0]));
                }

                if (!panel.usePageOffset) {

                    //ensure last item has time to appear
                    while (list.size() != SearchPanel.getResultCount(panel)) {
                        // Polls every 200 ms until the model size matches the panel's result
                        // count; this wait happens only without page offset.
                        Thread.sleep(200);
                    }
                }

                //update GUI display on swing thread
                panel.resultsModel = list;
                // The new model is stored in the panel first, so it is in place when
                // ResultsUpdater runs. invokeAndWait blocks this thread until the updater has run
                // on the event thread.
                SwingUtilities.invokeAndWait(new ResultsUpdater(this));

                //select the first result
                if (finished) {
                    // The first hit is selected only when the last page search returned true.
                    panel.currentGUI.setResults(panel.resultsList);
                    panel.resultsList.setSelectedIndex(0);
                }

                ( (org.jpedal.PdfDecoder) panel.decoder).repaint();

                //re-enable the menu items
                if (!fastResultsMode) {
                    // The same two buttons are enabled again in the catch block, so they come back
                    // whether or not the search fails.
                    panel.currentGUI.getButtons().getButton(19).setEnabled(true);
                    panel.currentGUI.getButtons().getButton(18).setEnabled(true);
                }

        }catch(final Exception ex){

            if (org.jpedal.utils.LogWriter.isOutput()) {
                // The log line is written only when LogWriter output is switched on, with text[1]
                // in front of the exception.
                org.jpedal.utils.LogWriter.writeLog(text[1] + ex);
            }
            if (!fastResultsMode) {
                panel.currentGUI.getButtons().getButton(19).setEnabled(true);
                panel.currentGUI.getButtons().getButton(18).setEnabled(true);
            }
        }
    }

    //reverses the character masking of the stored texts
    private static String decode(final String value) {
        // Each character is XORed with one of five masks (51, 62, 85, 117, 19) picked by its
        // position mod 5. Doing the XOR again gives back the input, and the result is interned.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 62;
                    break;
                case 2:
                    mask = 85;
                    break;
                case 3:
                    mask = 117;
                    break;
                default:
                    mask = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
