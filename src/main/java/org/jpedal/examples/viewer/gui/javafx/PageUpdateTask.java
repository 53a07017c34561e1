package org.jpedal.examples.viewer.gui.javafx;

/**
 * Shows the page again once the highlights of the selected search result are set, on the JavaFX
 * thread.
 */
class PageUpdateTask implements Runnable {

    final PageChangeListener listener;

    PageUpdateTask(final PageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // This must run on the JavaFX thread, because it replaces the shown page.
        listener.panel.gui.refreshDisplay();
    }
}
