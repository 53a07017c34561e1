/*
 * Shows a form field's note as a draggable, coloured card. The card is a VBox holding a drag
 * strip, a bold title, a modified date and a wrapping text area. The constructor calls build
 * before bindHandlers, because bindHandlers attaches handlers to the strip that build creates.
 * With a parent object, the text, title and date come from the parent; without one, text and title
 * come from the field and the date stays empty. Dragging the strip moves the whole pane, clicking
 * it brings the pane to front, and later changes to the pane's visibility are passed on to the
 * card.
 */
package org.jpedal.objects.acroforms.javafx;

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
 * A class to handle viewing the Note contents of
 * a form field.
 */
public class FieldInfoPane extends Pane {

  private final FormObject field;

  private VBox container;

  private Rectangle dragHandle;

  /**
   * Holds the offset from the pointer's scene position to the pane's layout position. It is
   * captured on press and reused on every drag event.
   */
  private double dragX,
                 dragY;

  /**
   * Decoded once at class load. The entries hold style class names and the pieces of inline CSS
   * and colour text that build puts together.
   */
  private static final String[] strings = {
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
  };

  FieldInfoPane(FormObject field, final int id) {

    this.field = field;

    build();
    bindHandlers();

    getChildren().add(container);

  }

  /**
   * XOR-decodes an embedded string.
   */
  private static String decode(String text){
    // Uses the same five-key XOR scheme by position as the other classes here, but with its own
    // keys. For example, index 5 uses the key for 5 % 5 = 0, which is 102.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 102;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 118;
          break;
        default:
          key = 53;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private void build(){

    container = new VBox();
    container.getStyleClass().add(strings[1]);

    String text,
           date="",
           title;

    // formatDate reads the parent object, so it is only called inside this branch.
    if(field.getParentObject()!=null){

      text = orEmpty(field.getParentObject().getStringValue(1216184967));
      date = formatDate(field);
      title = orEmpty(field.getParentObject().getStringValue(36));

    } else {

      text = orEmpty(field.getStringValue(1216184967));
      title = orEmpty(field.getStringValue(36));

    }

    /*
     * Setup container
     */
    container.setPrefWidth(200);
    // The card's height follows this pane's preferred height while its width stays 200. The drag
    // strip's width is bound to that width.
    container.prefHeightProperty().bind(prefHeightProperty());

    /*
     * Contents
     */
    Label titleLabel, modifiedLabel;
    TextArea textArea;

    titleLabel = new Label(title);
    modifiedLabel = new Label(date);
    textArea = new TextArea(text);

    /*
     * Setup rectangle
     */
    dragHandle = new Rectangle();

    dragHandle.setHeight(15);
    dragHandle.widthProperty().bind(container.prefWidthProperty());
    dragHandle.getStyleClass().add(strings[9]);

    /*
     * Setup text
     */
    VBox.setVgrow(textArea, Priority.ALWAYS);

    titleLabel.setWrapText(true);
    modifiedLabel.setWrapText(true);
    textArea.setWrapText(true);

    titleLabel.setFont(Font.font(null, FontWeight.BOLD, 16));

    // Get note colour from annotation colour
    String style;

    // Only indices 0 to 2 are read, so a colour array must have at least three entries.
    float[] colours = field.getFloatArray(19);

    if(colours!=null){

      // If any channel is above 1, all three are used as 0–255 values unchanged. Otherwise each is
      // multiplied by 255, so 0.5 becomes 127.5.
      if(colours[0]>1 || colours[1]>1 || colours[2]>1)
        style = strings[3]+colours[0]+strings[6]+colours[1]+strings[8]+colours[2]+')';
      else
        style = strings[10]+(colours[0]*255)+strings[7]+(colours[1]*255)+strings[2]+(colours[2]*255)+')';

    } else {

      // With no colour array, a default style from the table is used.
      style = strings[5];

    }
    /*
     * Apply style
     */
    container.setStyle(strings[0]+style+';');

    // The same colour text styles both the card and the strip, each with its own property prefix.
    dragHandle.setStyle(strings[4]+style+';');

    /*
     * Add everything
     */
    container.getChildren().addAll(dragHandle, titleLabel, modifiedLabel, textArea);

  }

  /**
   * Format the modified date as DD/MM/YYYY hh:mm
   * @param field - Annotation object containing the date data
   */
  private static String formatDate(FormObject field){

    String date = field.getParentObject().getStringValue(29);
    String formatted = "";

    // Dates null or shorter than 10 characters give an empty string.
    if(date!=null && date.length()>=10){

      // format date
      StringBuilder buf = new StringBuilder(date);

      buf.delete(0, 2); //remove D:
      if(buf.length()>10) buf.insert(10, ':'); // split H/M/S
      if(buf.length()>13) buf.insert(13, ':');
      if(buf.length()>16) buf.delete(16, buf.length()); // remove e.g. -00'00'
      if(buf.length()>=16) buf.insert(16, strings[11]);

      // Trace for D:YYYYMMDD: the code yields DDMMYYYY, then DD/MM/YYYY, with no time. For
      // D:YYYYMMDDHHmmSS plus a zone, the text is cut to YYYYMMDDHH:mm:SS plus the table suffix,
      // then reordered to DD/MM/YYYY HH:mm:SS plus that suffix.
      String m = buf.substring(0, 4); // extract YYYY temporarily
      String d = buf.substring(6, 8); // extract DD temporarily
      buf.delete(6, 8); // remove DD from YYYY/MM/DD/hh:mm
      buf.delete(0, 4); // delete YYYY from YYYY/MM/DD/hh:mm
      buf.insert(0, d); // insert DD to start of string
      buf.insert(4, m); // index YYYY at idx 4 to get MM/YYYY/DD/hh:mm
      buf.insert(2, '/'); // split date DD/MM/YYYY
      buf.insert(5, '/'); // create DD/MM/YYYY/hh:mm
      if(buf.length()>10) buf.insert(10, ' ');

      formatted = buf.toString();

    }

    return formatted;

  }

  private static String orEmpty(String text){ return (text==null) ? "" : text; }

  /**
   * Add event handlers
   */
  private void bindHandlers(){

    dragHandle.setOnMouseClicked(event -> toFront());

    dragHandle.setOnMousePressed(event -> {
      // For example, layoutX 100 with the pointer at 130 stores -30. A drag to 180 then sets
      // layoutX to 150, so the grab point stays under the pointer.
      dragX = getLayoutX() - event.getSceneX();
      dragY = getLayoutY() - event.getSceneY();
    });

    dragHandle.setOnMouseDragged(event -> {
      setLayoutX(event.getSceneX() + dragX);
      setLayoutY(event.getSceneY() + dragY);
    });

    visibleProperty().addListener((observable, oldValue, newValue) -> container.setVisible(newValue));

  }

}
