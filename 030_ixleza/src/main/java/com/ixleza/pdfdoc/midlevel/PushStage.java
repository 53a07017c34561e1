/*
 * Builds a push pipeline in which each stage holds the next stage, and data is fed in through
 * push. begin, end and reset run the stage's own hook and then forward to next. end adds up the
 * byte counts reported by every stage's onEnd. The two copy methods read an ImageInputStream in
 * chunks of up to 1024 bytes and push each chunk, with begin called before the first read and end
 * called after the last. The open flag rejects pushes after end until a reset succeeds.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public abstract class PushStage {
	/**
	 * The downstream stage set by wrap. begin, end and reset forward to it after running this
	 * stage's own hook.
	 */
	private PushStage next;
	private boolean open = true;
	private static final String[] messages;

	// Decodes the message table.
	static {
		String[] decoded = new String[4];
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
							key = 34;
							break;
						case 1:
							key = 15;
							break;
						case 2:
							key = 97;
							break;
						case 3:
							key = 36;
							break;
						default:
							key = 35;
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
						target = decoded;
						slot = 3;
						encoded = "";
						nextState = 2;
						continue outer;
					case 2:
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

	protected final PushStage getNext() {
		return next;
	}

	/**
	 * Unlike PullStage.wrap, this has no hook, so subclasses are not notified when a next stage is
	 * attached.
	 */
	public void wrap(PushStage stage) {
		if (this.next != null) {
			throw new IllegalArgumentException(messages[0]);
		}

		this.next = stage;
	}

	/**
	 * end runs in finally even if a read or push throws. Its returned count is not added here,
	 * unlike the length-bounded copy. The loop also stops when read returns 0.
	 */
	public long copy(ImageInputStream input) throws IOException {
		long length = 0;
		byte[] buf = new byte[1024];

		begin();

		try {
			// Read all of the data and push it into the stream we just
			// set up
			int count;
			while ((count = input.read(buf)) > 0) {
				length += push(buf, 0, count);
			}
		} finally {
			end();
		}
		return length;
	}

	/**
	 * Reads at most the requested length. For example, 2500 is read as 1024, 1024 and 452 bytes. A
	 * short stream throws, and with no finally the chain is left begun and open.
	 */
	public long copy(ImageInputStream input, int length) throws IOException {
		long totalLength = 0;
		byte[] buf = new byte[1024];

		begin();

		// Read all of the data and push it into the stream we just
		// set up
		while (length > 0) {
			int dataRead = input.read(buf, 0, Math.min(buf.length, length));
			if (dataRead <= 0) {
				throw new IOException(messages[2]);
			}
			length -= dataRead;
			totalLength += push(buf, 0, dataRead);
		}
		totalLength += end();
		return totalLength;
	}

	/**
	 * Returns whatever onPush reports, and the copy methods sum these values. A null data array
	 * fails in the single-argument overload when it reads data.length.
	 */
	public final int push(byte[] data, int offset, int length)
			throws IOException {
		if (!open)
			throw new PdfException(messages[3]);

		return onPush(data, offset, length);
	}

	public final int push(byte[] data) throws IOException {
		return push(data, 0, data.length);
	}

	protected abstract int onPush(byte[] data, int offset, int length)
			throws IOException;

	public final void begin() {
		if (!open)
			throw new PdfException(messages[1]);

		onBegin();

		if (next != null) {
			next.begin();
		}
	}

	protected abstract void onBegin();

	/**
	 * There is no open check, so a repeated end runs onEnd again. The result is this stage's count
	 * plus the counts of every stage downstream.
	 */
	public final long end() {
		long amountWritten = onEnd();
		open = false;

		if (next != null) {
			amountWritten += next.end();
		}

		return amountWritten;
	}

	protected abstract long onEnd();

	/**
	 * A stage that is still open returns at once without touching next. If onReset returns false,
	 * the stage stays closed but next is still reset.
	 */
	public final void reset() {
		// If we're already open, then skip
		if (open) {
			return;
		}

		if (onReset())
			open = true;

		if (next != null) {
			next.reset();
		}
	}

	protected abstract boolean onReset();

}
