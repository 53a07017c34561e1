package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashSet;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class ObjectStream extends PdfObject2
{
	int n;
	int first;
	ObjectStream extended;
	private ImageInputStream stream;
	private HashSet<Integer> loadedIds = new HashSet<Integer>();

	@PdfProperty
	public final int getN()
	{
		return n;
	}

	public final void setN(int value)
	{
		n = value;
	}

	@PdfProperty
	public int getFirst()
	{
		return first;
	}

	public final void setFirst(int value)
	{
		first = value;
	}

	@PdfProperty(flags = 4)
	public final ObjectStream getExtends()
	{
		return extended;
	}

	public final void setExtends(ObjectStream value)
	{
		extended = value;
	}

	private static void checkReadResult(int res) throws IOException
	{
		if (res < 0) {
			throw new IOException(strings[0]);
		}
	}

	/**
	 * Reads an int from the offset table at the start of the stream. Numbers
	 * are separated by whitespace and must be read one at a time.
	 * 
	 * @param stream A stream positioned within the offset table of the
	 *            decompressed object stream.
	 * @param lastOne Indicates whether this is expected to be the last number.
	 *            If so, a non-digit character ends the number instead of
	 *            causing an error.
	 * @return the integer that was read.
	 * @throws IOException if the stream ends before the number is complete
	 */
	private int readInt(ImageInputStream stream, boolean lastOne) throws IOException
	{
		int b = stream.read();
		checkReadResult(b);
		// just eat whitespace
		while (Character.isWhitespace((char) b)) {
			b = stream.read();
			checkReadResult(b);
		}
		int result = 0;

		while (true) {
			if (Character.isWhitespace((char) b)) {
				break;
			}
			if (b >= '0' && b <= '9') {
				result = 10 * result + b - '0';
			}
			else if (lastOne) {
				break;
			}
			else {
				throw new PdfException(strings[1] + (char) b);
			}

			b = stream.read();
			checkReadResult(b);

		}

		return result;
	}

	/**
	 * Gets the decoded input stream of this object stream, wrapped by the
	 * appropriate decoder(s); it is created on first use and then reused.
	 * @return input stream
	 */
	private ImageInputStream getDecodableStream()
	{
		if (stream == null) {
			stream = buildDecodableStream().toImageInputStream();
		}
		return stream;
	}

	private void markLoaded(int n)
	{
		loadedIds.add(n);
	}

	private void checkCount(ImageInputStream s) throws IOException
	{
		int count = getN();
		long length = s.length();
		if (count < 0 || (length >= 0 && count > length)) {
			throw new PdfException("Invalid object count in object stream: " + count);
		}
	}

	private boolean allLoaded()
	{
		return loadedIds.size() == getN();
	}
	
	private void clearStream()
	{
		stream = null;
	}

	/**
	 * Get the object by ID for an indirect object in this object stream.
	 * 
	 * @param n the id number of the object you're looking for
	 * @return the object or null if no match.
	 * @exception IOException if there's a problem parsing the encoded stream
	 */
	public PdfObject getObjectById(int n, PdfDocument doc) throws IOException
	{
		if (getStream() == null) {
			throw new PdfException(strings[9]);
		}
		ImageInputStream stream = getDecodableStream();
		try {
			checkCount(stream);
			PdfObject result;
			// first, read the table of object numbers and offsets.
			long[][] offsetsAndObjects = new long[getN()][2];
			long lookupOffset = -1;
			boolean foundFirst = false;
			long endOffset = -1;

			for (int i = 0; i < getN(); i++) {
				// store object number and offset
				offsetsAndObjects[i][0] = readInt(stream, false);
				offsetsAndObjects[i][1] = readInt(stream, i == getN() - 1);
				// since we're going forward in stream and keeping offsets,
				// we decide where the object ends based on the offset of
				// the next object which is found on the next iteration of
				// this loop
				if (foundFirst) {
					endOffset = offsetsAndObjects[i][1];
					break;
				}
				if (offsetsAndObjects[i][0] == n) {
					lookupOffset = offsetsAndObjects[i][1];
					foundFirst = true;
				}
			}

			if (lookupOffset == -1) {
				result = null;
			} else {
				// if endOffset is still -1, the boundary was the end
				// of the decoded array
				if (endOffset == -1) {
					endOffset = stream.length();
				}

				long streamLength = stream.length();
				if (lookupOffset < 0 || getFirst() < 0
						|| endOffset < lookupOffset
						|| (streamLength >= 0
								&& endOffset - lookupOffset > streamLength)) {
					throw new PdfException("Invalid object offset in object stream: "
							+ lookupOffset);
				}

				int delta = 0;
				int rangeLength = (int) (endOffset - lookupOffset);
				// the buffer holds the object's bytes, the string
				// representation of the object number and 14 more bytes
				// for the text around them
				byte[] nareal = new Integer(n).toString().getBytes(
						Charset.forName(strings[7]));
				byte[] inner2 = new byte[rangeLength + nareal.length + 14];
				System.arraycopy(nareal, 0, inner2, 0, nareal.length);
				delta = delta + nareal.length;
				byte[] startAtDict = strings[5].getBytes(
						Charset.forName(strings[3]));
				System.arraycopy(startAtDict, 0, inner2, delta,
						startAtDict.length);
				delta = delta + 7;

				// basically, we just seek to the beginning of the offset
				// range and dump in the stuff between the endpoints
				stream.seek(getFirst() + lookupOffset);

				int countRead = stream.read(inner2, delta, rangeLength);
				if (countRead < 0) {
					countRead = 0;
				}

				delta = delta + countRead;
 
				byte[] endAtDict = strings[8].getBytes(
						Charset.forName(strings[4]));
				System.arraycopy(endAtDict, 0, inner2, delta, endAtDict.length);

				// parse the assembled object definition with the content
				// interpreter
				ByteArrayImageInputStream balist = new ByteArrayImageInputStream(
						inner2);
				balist.seek(0);
				ContentInterpreter innerInterpreter = new ContentInterpreter(
						doc, balist);
				innerInterpreter.run();
				result = innerInterpreter.pop();
				if (result.getType() != PdfObjectType.OBJECT_DEF) {
					throw new PdfException(strings[6]
							+ result);
				}
			}

			return result;
		} finally {
			stream.seek(0);
			markLoaded(n);
			if (allLoaded()) {
				clearStream();
			}
		}
	}

	/**
	 * Gets the ids of all the objects inside this object stream
	 * @return array of ids
	 * @throws IOException if the stream cannot be read
	 */
	public int[] getObjectIds() throws IOException
	{
		if (getStream() == null) {
			throw new PdfException(strings[2]);
		}
		ImageInputStream iis = buildDecodableStream().toImageInputStream();
		checkCount(iis);
		int[] offsets = new int[getN()];
		for (int i = 0; i < getN(); i++) {
			offsets[i] = readInt(iis, false);
			readInt(iis, i == getN() - 1);
		}
		return offsets;
	}

    //
	// Strings
	//

	private static final String[] strings;

	// decodes the string table
	static {
		String[] strs = new String[10];
		int index = 0;
		String temp = "";
		int offset = -1;
		decode:
		while (true)
		{
			String value = temp;
			int identifier = offset;
			char[] chars = value.toCharArray();
			int len = chars.length;
			int i = 0;
			while (true)
			{
				int key;
				switch (i % 5)
				{
				case 0:
					key = 4;
					break;
				case 1:
					key = 110;
					break;
				case 2:
					key = 35;
					break;
				case 3:
					key = 126;
					break;
				default:
					key = 22;
					break;
				}
				chars[i] = (char)(chars[i] ^ key);
				i++;
				if (i >= len) break;
			}
			String deob = new String(chars).intern();
			switch (identifier)
			{
			case 0:
				temp = deob;
				strs[index] = temp;
				index = 2;
				temp = "";
				offset = 1;
				break;
			case 1:
				temp = deob;
				strs[index] = temp;
				index = 3;
				temp = "";
				offset = 2;
				break;
			case 2:
				temp = deob;
				strs[index] = temp;
				index = 4;
				temp = "";
				offset = 3;
				break;
			case 3:
				temp = deob;
				strs[index] = temp;
				index = 5;
				temp = "";
				offset = 4;
				break;
			case 4:
				temp = deob;
				strs[index] = temp;
				index = 6;
				temp = "";
				offset = 5;
				break;
			case 5:
				temp = deob;
				strs[index] = temp;
				index = 7;
				temp = "";
				offset = 6;
				break;
			case 6:
				temp = deob;
				strs[index] = temp;
				index = 8;
				temp = "";
				offset = 7;
				break;
			case 7:
				temp = deob;
				strs[index] = temp;
				index = 9;
				temp = "";
				offset = 8;
				break;
			case 8:
				temp = deob;
				strs[index] = temp;
				break decode;
			default:
				temp = deob;
				strs[index] = temp;
				index = 1;
				temp = "";
				offset = 0;
				break;
			}
		}
		strings = strs;
	}
}
