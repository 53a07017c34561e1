/*
 * Shows the static image in a modal, fixed-size JavaFX dialog owned by the viewer's window, with
 * two buttons below it whose handlers each receive the dialog. show fills the image through
 * loadImage first. getImage and getPreview both hand that same static image to other classes in
 * the package.
 */
package org.jpedal.examples.viewer.commands.javafx;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.jpedal.PdfDecoder;
import org.jpedal.examples.viewer.Viewer;
import org.jpedal.examples.viewer.commands.generic.ViewerCommand;
import org.jpedal.examples.viewer.gui.javafx.dialog.FxDialog;
import org.jpedal.examples.viewer.gui.FxGui;

public class PreviewImageCommand extends ViewerCommand {

    protected static final int buttonWidth = 55;

    public static void show(final Viewer viewer, final FxGui window, final PdfDecoder state) {
        loadImage(viewer, window, state);

        final VBox vBox = new VBox();

        final FxDialog dialog = new FxDialog((Stage) window.getFrame(), Modality.APPLICATION_MODAL, vBox);
        dialog.setResizable(false);

        // The dialog already exists at this point, but when no image is available it is dropped
        // without being shown.
        if (image == null) return;

        final ImageView preview = new ImageView();
        // SwingFXUtils converts the AWT BufferedImage into a new JavaFX Image, because ImageView
        // displays only JavaFX images.
        final Image fxImage = SwingFXUtils.toFXImage(image, null);
        preview.setImage(fxImage);

        dialog.setWidth(preview.getImage().getWidth());
        // The dialog takes the image's size plus 50 extra pixels of height for the button row, so
        // a 400 by 300 image gives a 400 by 350 dialog.
        dialog.setHeight(preview.getImage().getHeight() + 50);

        vBox.getChildren().add(preview);

        final HBox hBox = new HBox();
        final Button OK = new Button(PreviewImageCommand.strings[0]);
        final Button CANCEL = new Button(PreviewImageCommand.strings[1]);

        hBox.getChildren().addAll(OK, CANCEL);
        hBox.setAlignment(Pos.BOTTOM_RIGHT);

        vBox.getChildren().add(hBox);
        // Both buttons use a preferred width of 55, the same value as buttonWidth.
        OK.setPrefWidth(55);

        OK.setOnAction(new PreviewOkHandler(dialog));

        CANCEL.setPrefWidth(55);

        CANCEL.setOnAction(new PreviewCancelHandler(dialog));

        dialog.show();
    }

    static BufferedImage getImage() {
        return image;
    }

    static BufferedImage getPreview() {
        return image;
    }

    private static final String[] strings;

    static {
        strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
    }

    // XOR each character with a repeating five-value key
    private static String decode(final String value) {
        final char[] charArray = value.toCharArray();
        int i = 0;
        do {
            charArray[i] ^= (char) ((i % 5 == 0) ? 121 : ((i % 5 == 1) ? 55 : ((i % 5 == 2) ? 51 : ((i % 5 == 3) ? 22 : 47))));
            i++;
        } while (i < charArray.length);
        return new String(charArray).intern();
    }
}
