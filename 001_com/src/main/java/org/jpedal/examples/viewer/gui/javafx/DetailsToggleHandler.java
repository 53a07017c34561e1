package org.jpedal.examples.viewer.gui.javafx;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

import org.jpedal.utils.TextLookup;

/**
 * Toggles visibility of the details pane and updates the toggle button text.
 */
class DetailsToggleHandler implements EventHandler<MouseEvent> {

	/** Tracks current expanded state of the pane. */
	boolean expanded;
	/** Owning panel instance for this callback. */
	final OptionsPanel panel;

	private static final String[] strings;

	DetailsToggleHandler(final OptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public void handle(final MouseEvent event) {

		if (expanded) {
			panel.toggleButton.setText(TextLookup.getMessage(strings[1]));
			OptionsPanel.getDetailsPane(panel).setVisible(false);
		}else {
			panel.toggleButton.setText(TextLookup.getMessage(strings[0]));
			OptionsPanel.getDetailsPane(panel).setVisible(true);
		}

		expanded = !expanded;
	}

	static {
		final String[] encoded = {"", ""};
		final String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			// each character is XORed with a key that repeats every five characters
			final char[] chars = encoded[n].toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 102;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 38;
					break;
				default:
					key = 45;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
				pos++;
			} while (pos < chars.length);
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}
}
