/*
 * A movable popup pane showing an annotation's title, date and contents in a coloured VBox, with a
 * grip bar on top. The constructor builds the layout, then wires the grip's mouse handlers, which
 * bring the pane to front and drag the VBox by changing its translation. When the annotation has a
 * parent object, the texts and a reformatted date come from the parent. Otherwise the annotation's
 * own texts are used and the date is blank. Style class names, style prefixes and a date suffix
 * come from a table decoded at class load.
 */
package org.jpedal.objects.acroforms.javafx;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.jpedal.objects.raw.FormObject;

/**
 * Layout for displaying comment information. Must be resizable so able to be
 * moved around screen.
 */

public class ResizableInfoPane extends Pane {

    private VBox container;
    private Rectangle grip;
    private final FormObject cmts;
    /**
     * Last scene position of the mouse, set on press and after each drag event.
     */
    private double dragX, dragY;

    ResizableInfoPane(final FormObject cmts, final int pageWidth) {

        this.cmts = cmts;
        buildLayout();
        attachListeners();

        getChildren().add(container);

    }

    private void buildLayout() {

        String title, date, contents;

        container = new VBox();
        container.getStyleClass().add(strings[7]);

        // Contents and title come from the parent under keys 1216184967 and 36; only this branch
        // shows a date.
        if (cmts.getParentObject() != null) {  //draw the popup annotation from parent
            contents = nullToEmpty(cmts.getParentObject().getTextValue(1216184967));
            date = formatSignatureDate(cmts);
            title = nullToEmpty(cmts.getParentObject().getTextValue(36));
        } else {
            contents = nullToEmpty(cmts.getTextValue(1216184967));
            date = "";
            title = nullToEmpty(cmts.getTextValue(36));
        }
        container.setPrefWidth(200);
        // Height follows this pane's preferred height, while width stays at 200.
        container.prefHeightProperty().bind(prefHeightProperty());

        grip = new Rectangle();
        final Label subject = new Label(title);
        final Label dateLabel = new Label(date);
        final TextArea contentsArea = new TextArea(contents);

        grip.setHeight(15);
        // The grip tracks the container's preferred width, so it spans the full 200.
        grip.widthProperty().bind(container.prefWidthProperty());
        grip.getStyleClass().add(strings[6]);

        VBox.setVgrow(contentsArea, Priority.ALWAYS);
        subject.setWrapText(true);
        dateLabel.setWrapText(true);
        contentsArea.setWrapText(true);
        subject.setFont(Font.font(null, FontWeight.BOLD, 16));

        //setup html extended colour code
        final float[] colour = cmts.getFloatArray(19);
        String forR;
        if (colour == null) {
            forR = strings[2];
        } else if (colour[0] > 1 || colour[1] > 1 || colour[2] > 1) {
            forR = strings[1] + colour[0] +
                    strings[4] + colour[1] + strings[3]
                    + colour[2] + ')';
        } else {
            forR = strings[9] + colour[0] * 255 + strings[5] + colour[1] * 255
                    + strings[10] + colour[2] * 255 + ')';
        }

        // The same colour is applied to both the container and the grip.
        container.setStyle(strings[0] + forR + ';');
        grip.setStyle(strings[8] + forR + ';');

        container.getChildren().addAll(new Node[]{grip, subject, dateLabel, contentsArea});

    }

    /**
     * Needs all yyyyMMddHHmmss digits after the two-character prefix; shorter text makes a later
     * insert or delete throw StringIndexOutOfBoundsException.
     */
    private static String formatSignatureDate(final FormObject cmts) {
        final String XXXX = cmts.getParentObject().getTextValue(29);
        final String date;
        if (XXXX != null) {
            final StringBuilder sb = new StringBuilder(XXXX);
            // e.g D:20100813154026+01'00'  After conversion, should be 13/08/2010 15:40:26
            sb.delete(0, 2); //remove D: and add chars as needed (19)
            sb.insert(10, ':');
            sb.insert(13, ':');
            // Drops the time zone; strings[11] is appended in its place.
            sb.delete(16, sb.length());
            sb.insert(16, strings[11]);

            //now rearrange numbers
            final String firstNumbers = sb.substring(0, 4);
            final String lastTwoNumbers = sb.substring(6, 8);
            sb.delete(6, 8);
            sb.delete(0, 4);
            sb.insert(0, lastTwoNumbers);
            sb.insert(4, firstNumbers);

            sb.insert(2, '/');
            sb.insert(5, '/');
            sb.insert(10, ' ');

            date = sb.toString();
        } else {
            date = "";
        }
        return date;
    }

    private static String nullToEmpty(final String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    private void attachListeners() {
        // move comment on mouse clicks/drag
        grip.setOnMouseClicked(me -> toFront());

        grip.setOnMousePressed(me -> {
            // Records where the drag starts.
            dragX = me.getSceneX();
            dragY = me.getSceneY();
        });

        grip.setOnMouseDragged(me -> {
            // Adds only the movement since the previous event, then resets the reference point;
            // the VBox moves, not this pane.
            final double offsetX = me.getSceneX() - dragX;
            final double offsetY = me.getSceneY() - dragY;
            final VBox container1 = container;
            container1.setTranslateX(container1.getTranslateX() + offsetX);
            container1.setTranslateY(container1.getTranslateY() + offsetY);
            dragX = me.getSceneX();
            dragY = me.getSceneY();
        });

        // Any visibility change brings the pane to front.
        visibleProperty().addListener((o, oldVal, newVal) -> toFront());

    }

    /**
     * array containing string references
     */
    private static final String[] strings;

    static {
        // Entries are decoded in order, so indexes here match those used in buildLayout and
        // formatSignatureDate.
        final String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * XOR decoding of the stored texts.
     */
    private static String decode(final String encoded) {
        // Each character is XORed with one of five keys chosen by its position modulo 5; interning
        // makes equal results share one instance.
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
