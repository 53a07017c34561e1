package org.jpedal.examples.viewer.gui.swing;

/**
 * run on the event thread when a search has finished: the results list shows the results found
 * and the search button can start a search again
 */
class ResultsUpdater implements Runnable {

    private final ResultsLoader loader;

    ResultsUpdater(final ResultsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        final SearchPanel panel = loader.panel;
        // The list shows resultsModel from here on.
        panel.resultsList.setModel(panel.resultsModel);
        // Cleared on the event thread so that the button can start a new search.
        panel.searching = false;
        panel.searchButton.setText(SearchPanel.SEARCH_LABEL);
    }
}
