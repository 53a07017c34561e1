package org.jpedal.examples.viewer.gui.javafx;

import org.jpedal.utils.TextLookup;

/**
 * Shows a status message ending with the current page number.
 */
class PageStatusUpdater implements Runnable {

	/** Page number shown at the end of the message. */
	final int pageNumber;
	/** Task that owns the panel being updated. */
	final SearchWorker owner;

	private static final String[] strings;

	PageStatusUpdater(final SearchWorker owner, final int pageNumber) {
		this.owner = owner;
		this.pageNumber=pageNumber;
	}

	@Override
	public void run() {
		owner.panel.statusLabel.setText(TextLookup.getMessage(strings[1]) +' '+
				OptionsPanel.getResultCount(owner.panel)+' '+TextLookup.getMessage(strings[0])+ pageNumber);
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
					key = 87;
					break;
				case 1:
					key = 86;
					break;
				case 2:
					key = 96;
					break;
				case 3:
					key = 34;
					break;
				default:
					key = 111;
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
