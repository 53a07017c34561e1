/*
 * Builds the search results label text and sets it on resultsLabel. The text is the message for
 * strings[1], a space, the panel's result count, strings[0] taken literally, and then the message
 * for strings[2].
 */
package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.Messages;

class StatusTextUpdater implements Runnable {
  final SearchPanelOwner owner;

  StatusTextUpdater(final SearchPanelOwner owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    final StringBuilder status = new StringBuilder();
    status.append(Messages.getMessage(StatusTextUpdater.strings[1])).append(' ').append(SearchPanel.getResultCount(this.owner.panel)).append(StatusTextUpdater.strings[0]).append(Messages.getMessage(StatusTextUpdater.strings[2]));
    this.owner.panel.resultsLabel.setText(status.toString());
  }

  /**
   * Built once at class load; index 0 is used as literal text, while indexes 1 and 2 are message
   * keys.
   */
  private static final String[] strings = new String[] {decode(""), decode(""), decode("")};

  // reverses the XOR encoding of the string constants
  private static String decode(final String encoded) {
    // Same scheme as the other listeners, but with the key cycle 113, 111, 9, 79, 97 by position
    // mod 5.
    final char[] chars = encoded.toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      final int key;
      switch (pos % 5) {
        case 0:
          key = 113;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 9;
          break;
        case 3:
          key = 79;
          break;
        default:
          key = 97;
          break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    return new String(chars).intern();
  }
}
