package org.jpedal.display.javafx;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * when the page view's zoom changes, the decoder draws its page at the new scale
 */
class ScaleListener implements ChangeListener<Number> {

    final FxDisplayPane display;

    ScaleListener(final FxDisplayPane display) {
        this.display = display;
    }

    @Override
    public void changed(final ObservableValue<? extends Number> observable, final Number oldValue, final Number newValue) {
        // The scale is set before updateView so the pages it shows again use the new scale.
        display.pageView.getDecoder().setScaling(newValue.floatValue());
        display.updateView();
    }
}
