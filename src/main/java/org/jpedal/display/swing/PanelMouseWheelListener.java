package org.jpedal.display.swing;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

import org.jpedal.gui.ViewerGui;

/**
 * the mouse wheel over the display pane scrolls the window's page up and down
 */
class PanelMouseWheelListener implements MouseWheelListener {

    private final ViewerGui gui;

    PanelMouseWheelListener(final PageViewPanel display, final ViewerGui gui) {
        this.gui = gui;
    }

    /**
     * Moves the vertical bar by the wheel's units times the bar's unit increment, so negative
     * units scroll up.
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        final JScrollBar vertical = gui.getScrollPane().getVerticalScrollBar();
        vertical.setValue(vertical.getValue() + e.getUnitsToScroll() * vertical.getUnitIncrement());
    }
}
