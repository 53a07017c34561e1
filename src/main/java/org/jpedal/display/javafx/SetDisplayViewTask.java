package org.jpedal.display.javafx;

import org.jpedal.examples.viewer.gui.FxGui;

/**
 * puts the window back to its single page view on the JavaFX thread (when the page view could not
 * be shown)
 */
class SetDisplayViewTask implements Runnable {

    final FxDisplayPane display;

    final FxGui gui;

    SetDisplayViewTask(final FxDisplayPane display, final FxGui gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void run() {
        // run() does not change threads itself; the caller has to hand it to the JavaFX thread.
        gui.setDisplayView(1, 2);
    }
}
