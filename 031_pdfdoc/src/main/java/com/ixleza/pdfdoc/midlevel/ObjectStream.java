/*
 * Reads objects packed into a PDF object stream. The decoded data starts with N pairs of object
 * number and offset, and each offset counts from First. getObjectById scans those pairs for the
 * requested id. It takes that entry's offset and the next entry's offset, or the stream end, as
 * the object's bounds. It wraps those bytes in a buffer with the object number, a header and a
 * trailer, and runs the buffer through PostScriptInterpreter. The decoded stream is cached and
 * shared across calls, and the cache is dropped once the distinct ids requested reach N.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ObjectStream extends PdfStream {

	/**
	 * Distinct ids passed to getObjectById; as a set, asking for one id twice counts once toward
	 * N.
	 */
	private HashSet<Integer> readObjectIds = new HashSet<Integer>();
	/**
	 * Decoded stream built on first use by openDecodableStream; each lookup rewinds it to 0 on
	 * exit so the next scan starts at the header.
	 */
	private ImageInputStream decodableStream;
	private static final String[] STRINGS;

	static {
		// masked string table, unmasked with a repeating five-value XOR
		String[] table = { "", "", "", "", "", "", "", "", "", "" };
		for (int n = 0; n < table.length; n++) {
			char[] chars = table[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
				case 0:
					mask = 66;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 114;
					break;
				default:
					mask = 34;
					break;
				}
				chars[i] = (char)(chars[i] ^ mask);
			}
			table[n] = new String(chars).intern();
		}
		STRINGS = table;
	}
	
	/**
	 * Count of id/offset pairs in the header; getObjectById scans at most this many, and
	 * allObjectsRead compares the recorded ids against it.
	 */
	int objectCount;
	
	@PdfProperty
	public final int getN() {
		return objectCount;
	}
	
	public final void setN(int value) {
		objectCount = value;
	}
	
	/**
	 * Offset of the first object's data in the decoded stream; header offsets are added to it
	 * before seeking.
	 */
	int firstOffset;
	
	@PdfProperty
	public int getFirst() {
		return firstOffset;
	}
	
	public final void setFirst(int value) {
		firstOffset = value;
	}
	
	ObjectStream extendsStream;
	
	@PdfProperty(flags = 4)
	public final ObjectStream getExtends() {
		return extendsStream;
	}
	
	public final void setExtends(ObjectStream value) {
		extendsStream = value;
	}

	/**
	 * ImageInputStream.read returns -1 at end of data, so any negative value becomes an
	 * IOException instead of being parsed as a character.
	 */
	private static void checkRead(int value)
		throws IOException
	{
		if (value < 0) {
			throw new IOException(STRINGS[0]);
		}
	}

	/**
	 * Skips leading whitespace, then accumulates decimal digits until a whitespace byte, which is
	 * consumed; for example " 12 " gives 1, then 12. If plush_remainder_with_EOF is set, any other
	 * non-digit also ends the number instead of throwing.
	 */
	private int readNumber(ImageInputStream stream, boolean plush_remainder_with_EOF)
		throws IOException
	{
		int result = 0;
		int value = stream.read();
		checkRead(value);
		// skip leading whitespace
		while (Character.isWhitespace((char)value)) {
			value = stream.read();
			checkRead(value);
		}
		// read number
		for (; ; value = stream.read() ) {
			checkRead(value);

			if (Character.isWhitespace((char)value)) {
				break;
			}
			if (value < '0' || value > '9') {
				if (plush_remainder_with_EOF) {
					break;
				}
				throw new PdfException(STRINGS[2] + (char)value);
			}

			result = result * 10 + (value - '0');
		}
		return result;
	}
	
	private ImageInputStream openDecodableStream() {
		if (decodableStream == null) {
			decodableStream = buildDecodableStream().toImageInputStream();
		}
		return decodableStream;
	}
	
	private void recordObjectId(int id) {
		readObjectIds.add(id);
	}
	
	private boolean allObjectsRead() {
		return readObjectIds.size() == getN();
	}	
	
	private void clearDecodableStream() {
		decodableStream = null;
	}

	/**
	 * Returns null if the header does not list obj_id, and throws PdfException if there is no
	 * stream.
	 */
	public PdfObject getObjectById(int obj_id, PdfDocument2 doc)
		throws IOException
	{
		if (getStream() == null)
			throw new PdfException(STRINGS[7]);
		ImageInputStream stream = openDecodableStream();
		try {
			int count = getN();
			long obj_start = -1;
			long obj_end = -1;
			boolean found = false;
			// Once the id matches, the loop reads one more pair for its end offset; for the header
			// "10 0 11 25" and id 10, start is 0 and end is 25.
			for (int i = 0; i < count; i ++) {
				long entry_id = readNumber(stream, false);
				// The last offset may be followed directly by object data, so it is read
				// leniently.
				long entry_offset = readNumber(stream, i==(count-1));
				if (!found) {
					if (entry_id == obj_id) {
						obj_start = entry_offset;
						found = true;
					}
				} else {
					obj_end = entry_offset;
					break;
				}
			}

			if (!found)
				return null;

			long stream_length = stream.length();
			// The last listed object runs to the end of the decoded stream.
			if (obj_end == -1) {
				obj_end = stream_length;
			}

			String obj_id_string = new Integer(obj_id).toString();
			byte[] obj_id_data = obj_id_string.getBytes(Charset.forName(STRINGS[5]));
			// A length of -1 means the stream length is unknown and skips that bound. The size
			// limit keeps the buffer size, obj_length plus the id length plus 14, within int
			// range.
			if (obj_start < 0 || obj_end < obj_start
				|| (stream_length >= 0 && obj_end > stream_length)
				|| obj_end - obj_start > Integer.MAX_VALUE - 14 - obj_id_data.length) {
				throw new PdfException("Invalid object offset in object stream: " + obj_start);
			}
			int obj_length = (int)(obj_end - obj_start);
			int data_offset = 0;
			byte[] obj_header
				= STRINGS[3].getBytes(Charset.forName(STRINGS[8]));
			// object number, fixed-size header and trailer around the object's data
			byte[] buffer = new byte[obj_length
				+ obj_id_data.length + 14];

			// For id 12, the two digits fill bytes 0 and 1, the header slot is 7 bytes, and the
			// object data starts at byte 9.
			System.arraycopy(obj_id_data, 0,
				buffer, data_offset, obj_id_data.length);
			data_offset += obj_id_data.length;
			System.arraycopy(obj_header, 0,
				buffer, data_offset, obj_header.length);
			data_offset += 7;
			stream.seek(getFirst() + obj_start);
			// data_offset advances by the bytes actually read, so the trailer lands right after
			// them.
			data_offset += stream.read(buffer, data_offset, obj_length);

			byte[] end_data = STRINGS[6].getBytes(Charset.forName(STRINGS[9]));
			System.arraycopy(end_data, 0,
				buffer, data_offset, end_data.length);

			ByteArrayImageInputStream t_stream
				= new ByteArrayImageInputStream(buffer);
			t_stream.seek(0);
			PostScriptInterpreter interpreter
				= new PostScriptInterpreter(doc, t_stream);
			interpreter.run();
			PdfObject obj = interpreter.pop();
			if (obj.getType() != ObjectType.OBJECT_DEF) {
				throw new PdfException(STRINGS[4] + obj);
			}
			return obj;
		} finally {
			// Runs on every exit, including not-found and failures: it rewinds the shared stream
			// and records the id.
			stream.seek(0);
			recordObjectId(obj_id);
			if (allObjectsRead()) {
				clearDecodableStream();
			}
		}
	}
	
	/**
	 * Decodes a fresh stream on each call rather than the cached one, and returns the ids in
	 * header order without their offsets.
	 */
	public int[] getObjectIds()
		throws IOException
	{
		if (getStream() == null)
			throw new PdfException(STRINGS[1]);

		PdfStream unencoded = buildDecodableStream();

		ImageInputStream stream = unencoded.toImageInputStream();
		long stream_length = stream.length();
		// Every number takes at least one byte, so N cannot exceed the stream length; this bounds
		// the array allocation.
		if (getN() < 0 || (stream_length >= 0 && getN() > stream_length)) {
			throw new PdfException("Invalid object count in object stream: " + getN());
		}
		int[] ids = new int[getN()];
		for (int i = 0; i < getN(); i ++) {
			ids[i] = readNumber(stream, false);
			readNumber(stream, i==(getN()-1));
		}
		return ids;
	}
}
