/*
 * Runs a search over a range of pages, fills a list model with the results and then hands that
 * model to the owner's results list. It takes the silent flag and search type mask from the owning
 * SearchWindow, resetting silent so it applies to one run only. It then walks either every page or
 * just the current one, searching whole pages or only the stored areas for each page. Unless
 * silent, it updates the status text as it goes; after the loop it waits until the model holds as
 * many entries as the result count, then runs SearchResultsUpdater on the Swing event thread.
 * Toolbar buttons 18 and 19 are re-enabled on both success and failure.
 */
package org.jpedal.examples.viewer.gui.swing;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.jpedal.PdfPanel;
import org.jpedal.utils.LogWriter;
import org.jpedal.utils.Messages;

class ThumbnailLoader implements Runnable {
    final SearchWindow owner;

    private static final String[] TEXT = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    ThumbnailLoader(SearchWindow owner) {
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
                    key = 91;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean silent = SearchWindow.isSilentSearch(this.owner);
        // Reset straight away so a silent request covers this run only.
        SearchWindow.setSilentSearch(this.owner, false);
        int searchTypes = SearchWindow.getSearchTypes(this.owner);

        try {
            DefaultListModel model;
            // Either appends to the owner's existing model or starts with an empty one.
            if (this.owner.reuseListModel) {
                model = this.owner.listModel;
            } else {
                model = new DefaultListModel();
            }

            int page = 1;
            // endPage is exclusive: for a 10-page document, pages 1 to 10 are visited; in
            // single-page mode only the decoder's current page is visited.
            int endPage = this.owner.decoder.getPageCount() + 1;
            if (this.owner.singlePageSearch) {
                page = this.owner.decoder.getPageNumber();
                endPage = page + 1;
            }

            int currentPage = this.owner.pageInfo.getCurrentPage();
            boolean keepGoing = true;

            while (page != endPage) {
                int searchPage;
                // In first-result mode the loop stops as soon as the results list has an entry,
                // and pages are visited starting from the current page.
                if (this.owner.firstResultOnly) {
                    if (this.owner.resultsList.getEntryCount() >= 1) {
                        break;
                    }

                    // start at the current page and wrap round to the beginning of the document
                    searchPage = currentPage + (page - 1);
                    // Wraps past the last page: with 10 pages and current page 8, the counter
                    // values 1 to 10 give pages 8, 9, 10, 1, and so on up to 7.
                    if (searchPage > this.owner.pageInfo.getPageCount()) {
                        searchPage -= this.owner.pageInfo.getPageCount();
                    }
                } else {
                    searchPage = page;
                }

                if (SearchWindow.getSearchAreas(this.owner) != null) {
                    int[][] areas = (int[][]) SearchWindow.getSearchAreas(this.owner).get(searchPage);
                    if (areas != null) {
                        // Areas are searched from last to first, and keepGoing holds only the
                        // final call's answer. Each area is stored as x, y, width, height and
                        // passed as two corners, so {10, 20, 30, 40} becomes 10, 20, 40, 60.
                        for (int i = areas.length - 1; i > -1; --i) {
                            int[] area = areas[i];
                            keepGoing = SearchWindow.searchArea(this.owner, searchPage, area[0], area[1], area[0] + area[2], area[1] + area[3], searchTypes, model);
                        }
                    }
                } else {
                    keepGoing = SearchWindow.searchPage(this.owner, searchPage, searchTypes, model);
                }

                // A false result ends the loop early and also stops the results from being shown
                // below.
                if (!keepGoing) {
                    break;
                }

                // The status text is updated when the model has any results or on every 16th page;
                // the non-short-circuit | evaluates both tests.
                if (!silent && (model.getSize() > 0 | searchPage % 16 == 0)) {
                    this.owner.statusLabel.setText(Messages.getMessage(TEXT[1]) + ' ' + SearchWindow.getResultCount(this.owner) + ' ' + Messages.getMessage(TEXT[5]) + searchPage);
                }

                page++;
            }

            if (!silent) {
                this.owner.statusLabel.setText(Messages.getMessage(TEXT[3]) + ' ' + SearchWindow.getResultCount(this.owner) + TEXT[2] + Messages.getMessage(TEXT[0]));
            }

            if (!this.owner.firstResultOnly) {
                // Outside first-result mode, polls every 200 ms until the model size equals the
                // owner's result count.
                while (model.size() != SearchWindow.getResultCount(this.owner)) {
                    Thread.sleep(200L);
                }
            }

            this.owner.listModel = model;
            // invokeAndWait blocks this thread until SearchResultsUpdater has run on the event
            // dispatch thread, so the steps below see its effects.
            SwingUtilities.invokeAndWait(new SearchResultsUpdater(this));
            if (keepGoing) {
                this.owner.gui.showResults(this.owner.resultsList);
                // Selects the first row once the results are shown.
                this.owner.resultsList.setSelectedIndex(0);
            }

            ((PdfPanel) this.owner.decoder).repaint();
            if (!silent) {
                this.owner.gui.getButtons().getButton(19).setEnabled(true);
                this.owner.gui.getButtons().getButton(18).setEnabled(true);
            }
        } catch (Exception e) {
            // Errors are logged only when logging is on; the buttons are still re-enabled so the
            // toolbar does not stay disabled.
            if (LogWriter.isLogging()) {
                LogWriter.writeLog(TEXT[4] + e);
            }

            if (!silent) {
                this.owner.gui.getButtons().getButton(19).setEnabled(true);
                this.owner.gui.getButtons().getButton(18).setEnabled(true);
            }
        }

    }
}
