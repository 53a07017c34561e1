package org.jpedal.display.swing;

import org.jpedal.gui.ViewerGui;

/**
 * on the event thread: the display pane could not be placed, so the window shows its page itself
 * again (view 1)
 */
class InitFailureTask implements Runnable {

    private final ViewerGui gui;

    /**
     * The display is not kept; only the window is switched back.
     */
    InitFailureTask(final PageViewPanel display, final ViewerGui gui) {
        this.gui = gui;
    }

    @Override
    public void run() {
        gui.setDisplayView(1, 2);
    }
}
