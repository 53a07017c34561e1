package org.jpedal.display.swing;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.jpedal.gui.ViewerGui;

/**
 * when the page view's scale changes, the window shows its page at the new scale and the display
 * pane draws it again
 */
class ScaleChangeListener implements ChangeListener<Number> {

    private final PageViewPanel display;
    private final ViewerGui gui;

    ScaleChangeListener(final PageViewPanel display, final ViewerGui gui) {
        this.display = display;
        this.gui = gui;
    }

    @Override
    public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
        // The window's scaling is set only when it differs from the new value, but the pane is
        // redrawn on every change.
        if (gui.getScaling() != newValue.floatValue()) {
            gui.setScaling(newValue.floatValue());
        }
        display.refreshDisplay();
    }
}
