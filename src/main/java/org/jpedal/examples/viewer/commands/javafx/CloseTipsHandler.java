package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;

/**
 * Closes the tip of the day window the button is in.
 */
final class CloseTipsHandler implements EventHandler<ActionEvent> {

    /**
     * The source must be a node inside a shown scene. Hiding that node's window closes the tips.
     */
    @Override
    public void handle(final ActionEvent event) {
        ((Node) event.getSource()).getScene().getWindow().hide();
    }
}
