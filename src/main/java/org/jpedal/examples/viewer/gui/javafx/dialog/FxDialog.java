package org.jpedal.examples.viewer.gui.javafx.dialog;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * A dialog window of the JavaFX viewer showing one content node, over the owner window if given.
 */
public class FxDialog extends Stage {

    public FxDialog(final Stage owner, final Modality modality, final Parent content) {
        // With no owner, the dialog is a free-standing window.
        if (owner != null) {
            initOwner(owner);
        }
        // Owner and modality must be set before the stage is first shown, so they are set here.
        initModality(modality);
        setScene(new Scene(content));
    }

    public FxDialog(final Stage owner, final Modality modality, final Parent content, final double width, final double height) {
        if (owner != null) {
            initOwner(owner);
        }
        initModality(modality);
        setScene(new Scene(content, width, height));
    }
}
