/*
 * Overrides a handful of parsing operators for a content parser, namely dictionary begin and end,
 * stream begin and end, and object end, while every other operator name falls through to the
 * processors from PdfProcessors.getProcs(). Dictionary nesting is counted per parser so that,
 * after setTermination, closing the outermost dictionary marks that parser terminal. streamBegin
 * trusts a numeric length only when a matching word token sits at the computed end, and otherwise
 * scans for the length. After streamEnd, the shared inStream flag and pendingRange collect the
 * bytes up to objectEnd, and non-empty ones are kept as invalid ranges.
 */
package com.ixleza.pdfdoc.repair;

import com.ixleza.internals.reflection.ReflectionUtil;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.PdfExceptions;
import com.ixleza.pdfdoc.internals.MethodCallback;
import com.ixleza.pdfdoc.midlevel.PdfTokenType;
import com.ixleza.pdfdoc.midlevel.PdfMark;
import com.ixleza.pdfdoc.midlevel.PdfName;
import com.ixleza.pdfdoc.midlevel.PdfNumber;
import com.ixleza.pdfdoc.midlevel.IndirectObject;
import com.ixleza.pdfdoc.midlevel.PdfOperator;
import com.ixleza.pdfdoc.midlevel.PdfObject;
import com.ixleza.pdfdoc.midlevel.PdfDictionary;
import com.ixleza.pdfdoc.midlevel.PdfContentParser;
import com.ixleza.pdfdoc.midlevel.OperatorSet;
import com.ixleza.pdfdoc.midlevel.PdfProcessors;
import com.ixleza.pdfdoc.midlevel.PdfToken;
import com.ixleza.pdfdoc.midlevel.MarkType;
import com.ixleza.pdfdoc.midlevel.PdfObjectType2;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@AtalaInternal
public class RepairHandler implements OperatorSet {
	/**
	 * Operators registered in registerHandlers; get consults this map first, so these override
	 * same-named entries in the delegate.
	 */
	private HashMap<String, PdfObject> objectsByName;
	private OperatorSet delegate;
	/**
	 * Per-parser counter: absent means not tracked, 1 means armed, higher values mean open
	 * dictionaries plus one, and 0 means the parser was already made terminal.
	 */
	private HashMap<PdfContentParser, Integer> terminationDepths;
	/**
	 * Set by streamEnd and cleared by objectEnd; while set, dictEnd only widens pendingRange.
	 */
	private boolean inStream;
	private ArrayList<InvalidRange> invalidRanges = new ArrayList<InvalidRange>();
	private InvalidRange pendingRange;

	public RepairHandler() {
		objectsByName = new HashMap<String, PdfObject>();
		delegate = PdfProcessors.getProcs();
		terminationDepths = new HashMap<PdfContentParser, Integer>();
		registerHandlers();
	}

	@Override
	public PdfObject get(String name) {
		PdfObject obj = objectsByName.get(name);
		if (obj != null)
			return obj;

		return delegate.get(name);
	}

	public final Collection<InvalidRange> getInvalidRanges() {
		return invalidRanges;
	}

	public void setTermination(PdfContentParser parser) {
		terminationDepths.put(parser, 1);
	}

	private void registerHandlers() {
		Class<PdfContentParser> ptp = PdfContentParser.class;
		// Each entry maps a table name to a callback on a table-named method of this object taking
		// the parser; only the last passes true.
		objectsByName.put(strings[8], new PdfOperator(new MethodCallback(this, strings[9], ptp), false));
		objectsByName.put(strings[15], new PdfOperator(new MethodCallback(this, strings[10], ptp), false));
		objectsByName.put(strings[16], new PdfOperator(new MethodCallback(this, strings[13], ptp), false));
		objectsByName.put(strings[12], new PdfOperator(new MethodCallback(this, strings[11], ptp), false));
		objectsByName.put(strings[17], new PdfOperator(new MethodCallback(this,strings[14], ptp), true));
	}
	
	final public void dictBegin(PdfContentParser parser) {
		parser.push(new PdfMark(MarkType.DICTIONARY));
		if (!terminationDepths.containsKey(parser))
			return;
		int count = terminationDepths.get(parser);
		// Example: armed at 1, an opening dictionary makes 2 and a nested one makes 3.
		if (count > 0)
			terminationDepths.put(parser, terminationDepths.get(parser) + 1);
	}

	final public void dictEnd(PdfContentParser parser) {
		if (inStream) {
			try {
				// Inside the trailing region no dictionary is assembled; the range just grows to
				// the current stream position.
				pendingRange.extendTo(parser.getScanner().getStream().getStreamPosition());
			} catch (IOException e) {
				PdfExceptions.exception(e);
			}
			return;
		}
		PdfDictionary dict = new PdfDictionary();
		PdfObject[] values = parser.popThroughMark(MarkType.DICTIONARY);
		// Keys and values alternate, so an odd count such as 3 cannot pair up and is rejected.
		if ((values.length & 1) != 0)
			throw new PdfException(strings[2]);
		for (int p = 0; p < values.length; p += 2) {
			PdfObject key = values[p];
			PdfObject val = values[p + 1];
			if (key.getType() != PdfObjectType2.NAME)
				throw new PdfException(strings[3]);
			dict.put((PdfName)key, val);
		}
		parser.push(dict);
		if (!terminationDepths.containsKey(parser))
			return;
		int count = terminationDepths.get(parser);
		if (count > 0) {
			terminationDepths.put(parser, terminationDepths.get(parser) - 1);
			// Continuing the example: inner close gives 2, outer close gives 1, which is then set
			// to 0 so later dictionaries no longer count.
			if (terminationDepths.get(parser) == 1) {
				terminationDepths.put(parser, 0);
				parser.setIsTerminal();
			}
		}
	}

	final public void streamBegin(PdfContentParser poppy) {
		try {
			// The top of the stack must be the stream's dictionary, pushed just before this
			// operator.
			PdfObject obj = poppy.index(0);
			if (obj.getType() != PdfObjectType2.DICTIONARY)
				throw new PdfException(strings[5] + obj.getClass().getName());
			PdfDictionary dict = (PdfDictionary) obj;
			ScannerSource source = (ScannerSource) ReflectionUtil.as(poppy, ScannerSource.class);
			PdfScanner scanner = (PdfScanner) ReflectionUtil.as(source.getScanner(), PdfScanner.class);
			// assume the stream follows the dictionary immediately, scan for
			// newline
			scanner.seekRelative(-1L);
			long rawDataPos = scanner.scanThroughNextNewline();
			long streamLength = getStreamLength(poppy, dict);
			boolean needScan;

			dict.setIsStream(true);
			dict.setStreamStart(rawDataPos);
			// getStreamLength yields 0 for a missing or unresolved length, forcing a scan.
			needScan = streamLength <= 0;
			if (streamLength > 0) {
				// assume length is valid, find the end of stream
				long streamEnd = rawDataPos + streamLength;
				scanner.seekTo(streamEnd);
				PdfToken tok = scanner.getToken();
				scanner.seekTo(streamEnd);
				if (tok.getTokenType() == PdfTokenType.WORD && tok.getText().equals(strings[6]))
					needScan = false;
				else
					needScan = true;
			}
			if (needScan) {
				scanner.seekTo(rawDataPos);
				AtomicReference<Boolean> terminal = new AtomicReference<Boolean>();
				terminal.set(false);
				// If the scan leaves terminal false, the parser is stopped and streamEnd opens a
				// pending range at the current position.
				streamLength = PdfProcessors.findStreamLength(scanner, rawDataPos, streamLength, terminal);
				if (!terminal.get()) {
					poppy.setIsTerminal();
					streamEnd(poppy);
				}
				// Only scanned lengths are written back; a confirmed declared length leaves the
				// dictionary unchanged.
				setStreamLength(dict, streamLength);
			}
		} catch (IOException e) {
			PdfExceptions.exception(strings[4], e);
		}
	}

	final public void streamEnd(PdfContentParser poppy) {
		try {
			inStream = true;
			// The range starts at the current stream position and is widened by dictEnd until
			// objectEnd.
			pendingRange = new InvalidRange(poppy.getScanner().getStream().getStreamPosition());
		} catch (IOException e) {
			PdfExceptions.exception(e);
		}
	}

	final public void objectEnd(PdfContentParser poppy) {
		inStream = false;
		// Zero-length ranges are not recorded.
		if (pendingRange != null && pendingRange.getLength() > 0L) {
			invalidRanges.add(pendingRange);
			pendingRange = null;
		}
		// Stack holds the object definition with the value above it; both are replaced by the
		// definition carrying the value.
		PdfObject value = poppy.pop();
		PdfObject objvClass = poppy.pop();
		if (objvClass.getType() != PdfObjectType2.OBJECT_DEF)
			throw new PdfException(strings[1] + objvClass);
		IndirectObject objDef = (IndirectObject)objvClass;
		objDef.setObject(value);
		poppy.push(objDef);					
	}
	
	/**
	 * Only a direct number is used; references and other types give 0.
	 */
	private long getStreamLength(PdfContentParser poppy, PdfDictionary dict) {
		PdfObject lo = dict.get(strings[0]);
		if (lo == null)
			return 0L;
		if (lo.getType() == PdfObjectType2.NUMBER)
			return ((PdfNumber)lo).getIValue();
		if (lo.getType() == PdfObjectType2.OBJECT_DEF) {
			// referenced lengths are not resolved here
			return 0L;
		}
		return 0L;
	}

	private void setStreamLength(PdfDictionary dict, long streamLength) {
		// The length is narrowed to int because PdfNumber is built from an int here.
		dict.put(strings[7], new PdfNumber((int)streamLength));
	}

	/**
	 * Names and messages used above, indexed by position and filled once by the static block.
	 */
	private static final String[] strings;

	// encoded string table, decoded once at class load
	static {
		String[] encoded = new String[] {
				"", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", ""
		};
		String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				// The mask cycles with character position modulo 5; for example, position 7 uses
				// the case-2 mask.
				switch (k % 5) {
				case 0:
					mask = 114;
					break;
				case 1:
					mask = 123;
					break;
				case 2:
					mask = 18;
					break;
				case 3:
					mask = 119;
					break;
				default:
					mask = 86;
					break;
				}
				chars[k] = (char) (chars[k] ^ mask);
			}
			// Interning lets equal decoded names share one instance.
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}
}
