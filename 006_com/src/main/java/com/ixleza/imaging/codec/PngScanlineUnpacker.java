/*
 * Receives each unfiltered PNG scanline event and writes its bytes into the row the pixel accessor
 * returns for that event's y. It picks a PngDecoder copy or unpack routine from the bit depth and
 * color type fixed at construction. The constructor only stores its arguments, and
 * scanlineEventOccurred does all the work for each row. Unsupported depth or color-type
 * combinations throw IllegalArgumentException.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * This class is used by the PNG decoder to handle scanlines as they are
 * unfiltered and unshrunk.  Each scanline is unpacked into the appropriate
 * image format.
 *
 */
class PngScanlineUnpacker implements ScanlineListener {
	/**
	 * The accessor supplies the destination rows, and width is passed unchanged to every copy or
	 * unpack routine.
	 */
	final PixelAccessor accessor;
	final int bitDepth;
	final int width;
	final ColorType colorType;
	final PngDecoder decoder;

	private static final String[] messages = {
		decode(""),
		decode(""),
		decode("")
	};

	PngScanlineUnpacker(PngDecoder decoder, PixelAccessor src, int bitDepth,
						int width, ColorType colorType) {
		this.decoder = decoder;
		this.accessor = src;
		this.bitDepth = bitDepth;
		this.width = width;
		this.colorType = colorType;
	}

	/** Strings are stored XOR-encoded with a repeating five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 75;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 120;
				break;
			case 3:
				key = 80;
				break;
			default:
				key = 25;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled instance, so equal decoded strings share one object.
		return new String(chars).intern();
	}

	/** Handles the scanline event by unpacking the data into an appropriate image
	 * format.
	 * 
	 * @param e The scanline event.
	 */
	@Override
	public void scanlineEventOccurred(ScanlineEvent e) {

		// The destination row is acquired separately for each event from its own y, so each event
		// writes only that row.
		byte[] scanlineBytes = accessor.acquireScanline(e.getY());
		byte[] eventBytes = e.getData();
		switch(bitDepth) {
		case 1:
			// At depth 1 the copy path is taken for every color type, with no color-type check.
			PngDecoder.copyScanline(eventBytes, scanlineBytes, width);
			break;
		case 2:
			// At depths 2 and 4 only GRAY is tested, and any other color type takes the second
			// branch, so 4-bit non-gray rows are copied just like 1-bit rows.
			if (colorType == ColorType.GRAY)
				PngDecoder.unpack2BitGray(eventBytes, scanlineBytes, width);
			else
				PngDecoder.unpack2BitIndexed(eventBytes, scanlineBytes, width);
			break;
		case 4:
			if (colorType == ColorType.GRAY)
				PngDecoder.unpack4BitGray(eventBytes, scanlineBytes, width);
			else
				PngDecoder.copyScanline(eventBytes, scanlineBytes, width);
			break;
		case 8:
			// The color type's ordinal is mapped through ColorTypeMap.indexMap to a code. At 8
			// bits, codes 1 to 3 are copied, 4 and 5 get their own unpack routines, and any other
			// code throws using messages[1].
			switch(ColorTypeMap.indexMap[colorType.ordinal()]) {
			case 1:
			case 2:
			case 3:
				PngDecoder.copyScanline(eventBytes, scanlineBytes, width);
				break;
			case 4:
				PngDecoder.unpack8BitGrayAlpha(eventBytes, scanlineBytes, width);
				break;
			case 5:
				PngDecoder.unpack8BitRgbAlpha(eventBytes, scanlineBytes, width);
				break;
			default:
				throw new IllegalArgumentException(messages[1] + colorType);
			}
			break;
		case 16:
			// At 16 bits there is no case for code 1, so it reaches the default and throws, unlike
			// at 8 bits.
			switch(ColorTypeMap.indexMap[colorType.ordinal()]) {
			case 2:
				PngDecoder.unpack16BitGray(eventBytes, scanlineBytes, width);
				break;
			case 3:
				PngDecoder.unpack16BitRgb(eventBytes, scanlineBytes, width);
				break;
			case 4:
				PngDecoder.unpack16BitGrayAlpha(eventBytes, scanlineBytes, width);
				break;
			case 5:
				PngDecoder.unpack16BitRgbAlpha(eventBytes, scanlineBytes, width);
				break;
			default:
				throw new IllegalArgumentException(messages[0] + colorType);
			}
			break;
		default:
			// Any depth other than 1, 2, 4, 8 or 16 ends here.
			throw new IllegalArgumentException(messages[2] + bitDepth);
		}
	}
}
