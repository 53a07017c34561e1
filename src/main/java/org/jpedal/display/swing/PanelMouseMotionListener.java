/*
 * Pans the window's scroll pane by the distance the mouse is dragged, measured in screen
 * coordinates.
 */
package org.jpedal.display.swing;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;

import org.jpedal.gui.ViewerGui;

/**
 * dragging the mouse over the display pane moves the page in the window (the page view is pannable)
 */
class PanelMouseMotionListener implements MouseMotionListener {

    private final ViewerGui gui;
    /**
     * Screen position of the last move or drag event, the base for the next drag's distance.
     */
    private int lastX;
    private int lastY;

    PanelMouseMotionListener(final PageViewPanel display, final ViewerGui gui) {
        this.gui = gui;
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
        final JScrollBar horizontal = gui.getScrollPane().getHorizontalScrollBar();
        final JScrollBar vertical = gui.getScrollPane().getVerticalScrollBar();
        // Moving the mouse right by 10 (lastX 100, now 110) lowers the scroll value by 10, so the
        // page follows the mouse; setValue keeps the result inside the bar's range.
        horizontal.setValue(horizontal.getValue() - (e.getXOnScreen() - lastX));
        vertical.setValue(vertical.getValue() - (e.getYOnScreen() - lastY));
        mouseMoved(e);
    }

    @Override
    public void mouseMoved(final MouseEvent e) {
        lastX = e.getXOnScreen();
        lastY = e.getYOnScreen();
    }
}
