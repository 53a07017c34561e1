/*
 * Reads bytes one at a time from an ImageInputStream and serves them as the source at the head of
 * a PullStage chain. The constructor records the stream's current position. onReset seeks back to
 * that position so the chain can be read again from the same point. The begin and end hooks do
 * nothing, and onWrap always throws, so this stage cannot sit on top of another stage. Any failure
 * in the constructor or in onWrap comes out as an unchecked exception, with its text taken from
 * the messages table.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ImageInputStage extends PullStage {
	ImageInputStream input;
	/**
	 * Position captured at construction. Reset seeks back here, so bytes consumed before the stage
	 * was built are never replayed.
	 */
	long startPosition;
	private static final String[] messages;

	// Decodes the message table.
	static {
		String[] decoded = new String[3];
		String[] target = decoded;
		int slot = 0;
		String encoded = "";
		int nextState = -1;
		outer: while (true) {
			int state = nextState;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int limit = length;
			char[] buffer = chars;
			int xorDone;
			if (length <= 1) {
				xorDone = 0;
			} else {
				xorDone = 1;
			}
			while (true) {
				if (xorDone == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char ch = work[at];
						int key;
						switch (pos % 5) {
						case 0:
							key = 57;
							break;
						case 1:
							key = 62;
							break;
						case 2:
							key = 9;
							break;
						case 3:
							key = 46;
							break;
						default:
							key = 101;
							break;
						}
						work[at] = (char) (ch ^ key);
						pos++;
						if ((limit = limit) != 0) {
							break;
						}
						work = buffer;
						at = limit;
					}
					xorDone = 1;
					continue;
				}
				if ((limit = limit) <= pos) {
					String value = new String(buffer).intern();
					int at = limit;
					switch (state) {
					case 0:
						target[slot] = value;
						target = decoded;
						slot = 2;
						encoded = "";
						nextState = 1;
						continue outer;
					case 1:
						target[slot] = value;
						messages = decoded;
						break outer;
					default:
						target[slot] = value;
						target = decoded;
						slot = 1;
						encoded = "";
						nextState = 0;
						continue outer;
					}
				}
				xorDone = 0;
			}
		}
	}

	/**
	 * A null input is rejected before the stream is touched. An IOException from reading the
	 * position is rethrown as an unchecked PdfException with the cause's message appended.
	 */
	public ImageInputStage(ImageInputStream input) {
		if (input == null)
			throw new IllegalArgumentException(messages[2]);
		this.input = input;
		try {
			startPosition = input.getStreamPosition();
		} catch (IOException e) {
			throw new PdfException(messages[1]
					+ e.getMessage());
		}
	}

	// Will throw exception if we try to wrap the
	// ImageInputStage.
	@Override
	protected void onWrap() {
		throw new PdfException(messages[0]);
	}

	@Override
	protected void onBegin() {
	}

	@Override
	protected void onEnd() {
	}

	@Override
	protected boolean onReset() {
		// A failed seek becomes false, which PullStage.reset turns into a PdfException before any
		// upstream stage is reset.
		try {
			input.seek(startPosition);
		} catch (IOException e1) {
			// We were unable to reset the underlying stream, so return false
			// to indicate this.
			return false;
		}
		return true;
	}

	@Override
	protected int onPull() throws IOException {
		// Returns a byte value from 0 to 255, or -1 at end of stream; that -1 is what stops the
		// drain loops in PullStage.
		return input.read();
	}

}
