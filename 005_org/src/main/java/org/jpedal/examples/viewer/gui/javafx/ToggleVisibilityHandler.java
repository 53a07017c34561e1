/*
 * Handles mouse clicks on the options link by alternately showing and hiding the search options
 * pane. Each click also sets the link text to the localized message for that state, then flips the
 * stored flag.
 */
package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.jpedal.utils.Messages;

class ToggleVisibilityHandler implements EventHandler<MouseEvent> {
  final SearchPanel panel;
  /**
   * Starts false, so the first click shows the pane and uses the message for strings[0].
   */
  boolean expanded;

  ToggleVisibilityHandler(final SearchPanel panel) {
    this.panel = panel;
  }

  @Override
  public void handle(final MouseEvent event) {
    if (this.expanded) {
      this.panel.optionsLink.setText(Messages.getMessage(ToggleVisibilityHandler.strings[1]));
      SearchPanel.getOptionsPane(this.panel).setVisible(false);
    } else {
      this.panel.optionsLink.setText(Messages.getMessage(ToggleVisibilityHandler.strings[0]));
      SearchPanel.getOptionsPane(this.panel).setVisible(true);
    }
    // The flip happens after the UI update, so the flag holds the state just shown.
    this.expanded = !this.expanded;
  }

  /**
   * Two message keys: index 0 is used when the pane is shown, index 1 when it is hidden.
   */
  private static final String[] strings = new String[] {decode(""), decode("")};

  // reverses the XOR encoding of the string constants
  private static String decode(final String encoded) {
    // The key cycles 10, 98, 6, 40, 105 by position mod 5.
    final char[] chars = encoded.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      final int key;
      switch (pos % 5) {
        case 0:
          key = 10;
          break;
        case 1:
          key = 98;
          break;
        case 2:
          key = 6;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 105;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    return new String(chars).intern();
  }
}
