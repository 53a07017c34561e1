package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.TextLookup;

/**
 * Shows a status message with the result count.
 */
class SummaryStatusUpdater implements Runnable {

	/** Task that owns the panel being updated. */
	final SearchWorker owner;

	private static final String[] strings;

	SummaryStatusUpdater(final SearchWorker owner) {
		this.owner = owner;
	}

	@Override
    public void run() {
        owner.panel.statusLabel.setText(TextLookup.getMessage(strings[2])+' '+OptionsPanel.getResultCount(owner.panel)+
            strings[0]+TextLookup.getMessage(strings[1]));
    }


	static {
		final String[] encoded = {"", "", ""};
		final String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			// each character is XORed with a key that repeats every five characters
			final char[] chars = encoded[n].toCharArray();
			int pos = 0;
			do {
				final int key;
				switch (pos % 5) {
				case 0:
					key = 65;
					break;
				case 1:
					key = 94;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 27;
					break;
				default:
					key = 51;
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
