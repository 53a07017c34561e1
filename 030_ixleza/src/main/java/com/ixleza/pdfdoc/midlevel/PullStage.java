/*
 * Builds a pull pipeline in which each stage holds a reference to the stage it wraps, and data is
 * read by calling pull on the outermost stage. The lifecycle calls begin, end and reset run the
 * stage's own hook and then forward the call along the prev links. A shared open flag rejects
 * pulls and repeated ends once a stage has ended, and reset clears that state. The helpers
 * toInputStream, toImageInputStream and copyTo each run the full sequence: begin, pull until the
 * source is exhausted, then end. They write the result to memory, to an ImageOutputStream or to a
 * PushStage.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.MemoryImageOutputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

@AtalaInternal
public abstract class PullStage {
	/**
	 * The stage this one wraps. It is null at the head of the chain, and begin, end and reset
	 * forward to it when it is set.
	 */
	private PullStage prev;
	/**
	 * Starts true, so pull works even if begin was never called. end clears it and reset sets it
	 * again.
	 */
	private boolean open = true;
	private static final String[] messages;

	// Decodes the message table.
	static {
		String[] decoded = new String[8];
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
							key = 52;
							break;
						case 1:
							key = 104;
							break;
						case 2:
							key = 21;
							break;
						case 3:
							key = 109;
							break;
						default:
							key = 119;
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
						target = decoded;
						slot = 4;
						encoded = "";
						nextState = 3;
						continue outer;
					case 3:
						target[slot] = value;
						target = decoded;
						slot = 5;
						encoded = "";
						nextState = 4;
						continue outer;
					case 4:
						target[slot] = value;
						target = decoded;
						slot = 6;
						encoded = "";
						nextState = 5;
						continue outer;
					case 5:
						target[slot] = value;
						target = decoded;
						slot = 7;
						encoded = "";
						nextState = 6;
						continue outer;
					case 6:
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

	protected final PullStage getPrev() {
		return prev;
	}

	/**
	 * A second wrap throws. Wrapping null leaves prev unset, so a later wrap is still accepted.
	 * prev is stored before onWrap runs, so the hook can see it through getPrev.
	 */
	public final void wrap(PullStage prev) {
		if (this.prev != null)
			throw new IllegalArgumentException(messages[2]);
		this.prev = prev;
		onWrap();
	}

	protected abstract void onWrap();

	/**
	 * The own hook runs before prev.begin, so the outermost stage starts first and the source
	 * starts last.
	 */
	public final void begin() {
		if (!open)
			throw new PdfException(messages[3]);
		onBegin();

		if (prev != null)
			prev.begin();
	}

	protected abstract void onBegin();

	/**
	 * open is cleared before prev.end, and a second end on the same stage throws.
	 */
	public final void end() {
		if (!open)
			throw new PdfException(messages[6]);
		onEnd();
		open = false;

		if (prev != null)
			prev.end();
	}

	protected abstract void onEnd();

	/**
	 * The upstream stages are reset only after this stage's onReset succeeds. open is restored
	 * last, so if any reset throws, this stage keeps its earlier state.
	 */
	public final void reset() {
		if (!onReset())
			throw new PdfException(messages[7]);

		if (prev != null)
			prev.reset();

		open = true;
	}

	protected abstract boolean onReset();

	public final int pull() throws IOException {
		if (!open)
			throw new PdfException(messages[5]);

		return onPull();
	}

	/**
	 * Fills the buffer one onPull at a time and stops at the first negative value. For example,
	 * with length 4 and two bytes left it returns 2, and the next call returns 0. A length of 0
	 * returns 0 without pulling.
	 */
	public final int pull(byte[] buffer, int offset, int length)
			throws IOException {
		if (!open)
			throw new PdfException(messages[4]);

		int i = 0;
		while (i < length) {
			int value = onPull();
			if (value < 0)
				break;
			buffer[offset + i] = (byte) value;
			i++;
		}

		return i;
	}

	protected abstract int onPull() throws IOException;

	/**
	 * Buffers the whole chain output in memory. On an IOException the chain is never ended, and
	 * only a fixed message is thrown.
	 */
	public InputStream toInputStream() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			begin();
			int value;
			while ((value = pull()) >= 0) {
				out.write((byte) value);
			}
			end();
			byte[] buffer = out.toByteArray();
			return new ByteArrayInputStream(buffer);
		} catch (IOException ex) {
			throw new PdfException(messages[1]);
		}
	}

	/**
	 * The cast always holds, because ImageOutputStream extends ImageInputStream. seek(0) rewinds
	 * the stream so the caller reads from the first byte.
	 */
	public ImageInputStream toImageInputStream() {
		ImageOutputStream out = new MemoryImageOutputStream();
		try {
			begin();
			int value;
			while ((value = pull()) >= 0) {
				out.write((byte) value);
			}
			end();
			out.seek(0);

			return (ImageInputStream) out;
		} catch (IOException ex) {
			throw new PdfException(messages[0]);
		}
	}

	public void copyTo(ImageOutputStream out) throws IOException {
		begin();
		int value;
		while ((value = pull()) >= 0) {
			out.write((byte) value);
		}
		end();
		// Rewinds the caller's stream to offset 0, whatever position writing started at.
		out.seek(0);
	}

	/**
	 * This stage begins before the push stage and ends after it. The loop ends once pull returns
	 * 0, which happens when the source is exhausted or when bufferSize is 0.
	 */
	public void copyTo(PushStage stage, int bufferSize) throws IOException {
		begin();
		stage.begin();
		byte[] buffer = new byte[bufferSize];
		int count;
		while ((count = pull(buffer, 0, buffer.length)) > 0) {
			stage.push(buffer, 0, count);
		}
		stage.end();
		end();
	}
}
