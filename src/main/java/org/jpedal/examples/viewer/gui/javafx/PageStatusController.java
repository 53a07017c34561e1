package org.jpedal.examples.viewer.gui.javafx;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

/**
 * Runs the search of a {@link ViewerSettingsPanel}: finds its terms on each page (the
 * current page only when optionEnabled is set), adds the results to the panel and keeps its status
 * line up to date, until done or the panel's resetSearch is set.
 */
class PageStatusController implements Runnable {

    final ViewerSettingsPanel panel;

    /** results of the pages searched, not yet in the panel: list text, page, area */
    private final List<Object[]> pending = new ArrayList<>();

    PageStatusController(final ViewerSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // With optionEnabled the loop runs once, for the current page.
        final int first = panel.optionEnabled ? panel.pageState.getCurrentPage() : 1;
        final int last = panel.optionEnabled ? first : panel.decoder.getPageCount();
        // resetSearch is checked before each page, so a stop takes effect after at most one more
        // page.
        for (int page = first; page <= last && !panel.resetSearch; page++) {
            findOnPage(page);
            // With 0x20 results are listed page by page. Without it they wait until the end.
            if ((panel.searchOptions & 0x20) == 0x20) {
                addPendingResults();
            }
            Platform.runLater(new PageNumberUpdater(this, page));
        }
        // This hands over what is left. With 0x20 set, nothing is left by now.
        addPendingResults();
        Platform.runLater(new PageCountUpdater(this));
        // The button is reset only if no newer search has started, so an old search cannot undo a
        // new one's Stop.
        final Thread search = Thread.currentThread();
        Platform.runLater(() -> {
            if (panel.searchThread == search) {
                panel.searching = false;
                panel.searchButton.setText("Search");
            }
        });
    }

    /** hands the pending results to the panel, on the JavaFX thread, unless a new search has started */
    private void addPendingResults() {
        // A copy is handed over because this thread keeps filling pending while the posted task
        // waits to run.
        final List<Object[]> results = new ArrayList<>(pending);
        pending.clear();
        final Thread search = Thread.currentThread();
        Platform.runLater(() -> {
            if (panel.searchThread != search) {
                return;
            }
            for (final Object[] result : results) {
                // The list size is the next index, so both maps stay keyed by list position.
                final int index = panel.resultsList.getItems().size();
                panel.resultPages.put(index, (Integer) result[1]);
                panel.resultAreas.put(index, result[2]);
                panel.resultsList.getItems().add((String) result[0]);
            }
        });
    }

    /** finds each term on the page through the decoder */
    private void findOnPage(final int page) {
        // Bit 0x40 means ignore case, so case is matched only when it is clear.
        final boolean matchCase = (panel.searchOptions & 0x40) == 0;
        for (final String term : panel.searchTerms) {
            for (final int[] area : panel.decoder.findText(page, term, matchCase, false)) {
                pending.add(new Object[] {"Page " + page + ": " + term, page, area});
            }
        }
    }
}
