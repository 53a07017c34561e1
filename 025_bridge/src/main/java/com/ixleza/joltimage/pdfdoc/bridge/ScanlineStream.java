/*
 * Streams an image's rows one byte per pull, reordering, dropping or inverting channel bytes. The
 * constructor builds a column map naming, for each output byte of a row, the scanline byte to
 * copy; onBegin acquires a pixel accessor, onPull refills a row buffer through it each time the
 * buffer runs out, and onEnd releases it. Wrapping is refused with PdfException.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.memory.PixelAccessor;
import com.ixleza.imaging.memory.PixelMemory;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.PullStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ScanlineStream extends PullStream {
	PixelMemory pixels;
	int rowIndex;
	/**
	 * Output byte i of a row comes from scanline byte columnMap[i]; its length is the number of
	 * bytes emitted per row.
	 */
	int[] columnMap;
	// offset value marking a byte that is left out of the output
	private static final int SKIP = -32767;
	/**
	 * Offset tables repeat per pixel: row byte i reads from i plus table[i mod length].
	 */
	private static int[] identityOffsets = new int[] { 0 };
	/**
	 * With 24-bit BGR and width 2 the map is 2,1,0,5,4,3, giving RGB order.
	 */
	private static int[] stride2Offsets = new int[] { 2, 0, -2 };
	/**
	 * Per 4-byte pixel, bytes read 2,1,0 and the fourth is dropped, so 4 bytes in give 3 out.
	 */
	private static int[] emptyOffsets = new int[] { 2, 0, -2, SKIP };
	private static int[] bgraOffsets = new int[] { 2, 0, -2, 0 };
	/**
	 * Reverses each 4 bytes (3,2,1,0); bgraOffsets instead reads 2,1,0,3.
	 */
	private static int[] rgbaOffsets = new int[] { 3, 1, -1, -3 };
	private static int[] grayOffsets = new int[] { 1, -1 };
	private static int[] cmykOffsets = rgbaOffsets;
    byte[] rowBuffer;
    PixelAccessor accessor;
    boolean invert;
    private int width, rowBytes;

	public ScanlineStream(AtalaImage image, boolean invert, ColorConversion conv) {
		pixels = image.getPixelMemory();
		width = image.getWidth();
		rowBytes = PixelFormatUtilities.paddedRowWidth(
		 PixelFormatUtilities.bitsPerPixel(image.getPixelFormat()), width, 1);
		columnMap = buildColumnMap(conv, rowBytes, image.getPixelFormat());
		rowBuffer = new byte[columnMap.length];
		this.invert = invert;
	}

	/**
	 * RGB accepts 24- or 32-bit BGR and 32-bit BGRA, ARGB and RGBA need 32-bit BGRA, CMYK needs
	 * 32-bit CMYK, SWAP_16 needs 16-bit grayscale, AS_IS takes any format; other pairs throw
	 * IllegalArgumentException.
	 */
	private static int[] buildColumnMap(ColorConversion conv, int rowBytes,
	 PixelFormat format) {
		int[] scalars = null;
		switch (conv) {
			case RGB:
				switch (format) {
					case PIXEL_32BPP_BGR:
					case PIXEL_32BPP_BGRA:
						scalars = emptyOffsets;
						break;
					case PIXEL_24BPP_BGR:
						scalars = stride2Offsets;
						break;
					default:
						throw new IllegalArgumentException(strings[1]);
				}
				break;
			case ARGB:
				if (format != PixelFormat.PIXEL_32BPP_BGRA)
					throw new IllegalArgumentException(strings[5]);
				scalars = rgbaOffsets;
				break;
			case RGBA:
				if (format != PixelFormat.PIXEL_32BPP_BGRA)
					throw new IllegalArgumentException(strings[3]);
				scalars = bgraOffsets;
				break;
			case AS_IS:
				scalars = identityOffsets;
				break;
			case CMYK:
				if (format != PixelFormat.PIXEL_32BPP_CMYK)
					throw new IllegalArgumentException(strings[0]);
				scalars = cmykOffsets;
				break;
			case SWAP_16:
				if (format != PixelFormat.PIXEL_16BPP_GRAYSCALE)
					throw new IllegalArgumentException(strings[2]);
				scalars = grayOffsets;
				break;
			default:
				throw new IllegalArgumentException(strings[4]);

		}
		List<Integer> columns = new ArrayList<Integer>();
		int scalarLength = scalars.length;
		for (int i = 0; i < rowBytes; i++) {
			int offset = scalars[i % scalarLength];
			if (offset == SKIP)
				continue;
			columns.add(i + offset);
		}
		int[] columnMap = new int[columns.size()];
		for (int i = 0; i < columnMap.length; ++i)
			columnMap[i] = columns.get(i);
		return columnMap;
	}

	@Override
	protected void onWrap() {
		throw new PdfException(strings[6]);
	}

	/**
	 * Next byte of rowBuffer to return; at or past its length the next pull loads a new row.
	 */
	int offset;
	@Override
	protected void onBegin() {
		// The accessor is acquired once; onReset's call back into onBegin then finds it set, so
		// the two do not recurse.
		if (accessor == null) {
			accessor = pixels.acquirePixelAccessor();
			this.onReset();
		}
	}

	@Override
	protected void onEnd() {
		accessor.release();
		accessor = null;
	}

	@Override
	protected boolean onReset() {
		if (accessor == null)
			this.onBegin();
		// -1 together with a full offset makes the next pull load row 0.
		rowIndex = -1;
		offset = rowBuffer.length;
		return true;
	}

	@Override
	protected int onPull() throws IOException {
		if (offset >= rowBuffer.length) {
			++rowIndex;
			// Past the last row offset stays full, so every later pull also returns -1.
			if (rowIndex >= pixels.getHeight())
				return -1;
			offset = 0;
			byte[] scanline = accessor.getReadOnlyScanline(rowIndex);
			// Inversion flips every bit, e.g. 0x30 becomes 0xCF.
			if (invert)
				for (int i = 0; i < rowBuffer.length; ++i) {
					rowBuffer[i] =
					 (byte) (~scanline[columnMap[i]] & 0xFF);
				}
			else
				for (int i = 0; i < rowBuffer.length; ++i) {
					rowBuffer[i] = scanline[columnMap[i]];
				}
		}
		// Masking returns 0 to 255, keeping -1 free for end of data.
		return rowBuffer[offset++] & 0xFF;
	}


	private static final String[] strings = { unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
			unmask(""), unmask("") };

	// reverses the XOR masking of the stored strings; the first character is always processed
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 88;
					break;
				default:
					mask = 75;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}
}
