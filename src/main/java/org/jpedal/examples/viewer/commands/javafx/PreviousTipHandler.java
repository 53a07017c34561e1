package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

/**
 * Shows the tip before the current one, going round to the last tip from the first.
 */
final class PreviousTipHandler implements EventHandler<ActionEvent> {

    @Override
    public void handle(final ActionEvent event) {
        TipOfTheDay.previousIndex();
        // The index drops below zero only when stepping back from the first tip. With 5 tips,
        // index 0 goes to 4.
        if (TipOfTheDay.getIndex() < 0) {
            TipOfTheDay.setIndex(TipOfTheDay.getTips().size() - 1);
        }
        final String tip = (String) TipOfTheDay.getTips().get(TipOfTheDay.getIndex());
        // Each tip is a resource path next to TipOfTheDay, and it must exist for its URL to be
        // loaded.
        TipOfTheDay.getEngine().load(TipOfTheDay.class.getResource(tip).toExternalForm());
    }
}
