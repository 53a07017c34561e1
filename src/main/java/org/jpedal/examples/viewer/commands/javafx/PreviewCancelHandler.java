/*
 * Button handler that closes the preview dialog given at construction on any action event; the
 * event itself is never read.
 */
package org.jpedal.examples.viewer.commands.javafx;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import org.jpedal.examples.viewer.gui.javafx.dialog.FxDialog;

/**
 * Closes the image preview dialog.
 */
final class PreviewCancelHandler implements EventHandler<ActionEvent> {

    final FxDialog dialog;

    PreviewCancelHandler(final FxDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handle(final ActionEvent event) {
        dialog.close();
    }
}
