/*
 * Receives decoded scanline events and writes each row into the destination row that the pixel
 * accessor returns for that y. The bit depth picks the conversion first, then the color type, and
 * the work is done by static routines on PngDecoder. Combinations it does not support throw
 * IllegalArgumentException with a MESSAGES entry plus the offending value.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.memory.PixelAccessor;

// This class is just a way to translate the rows into
// the images during decode. All the variants are handled
// in this class.
class PngRowConverter implements ScanlineListener {
	final PngDecoder decoder;
	final PixelAccessor accessor;
	/**
	 * Bit depth and color type are fixed for each instance, so every row of one image takes the
	 * same branch.
	 */
	final int bitDepth;
	final int bytesPerPixel;
	final ColorType colorType;

	// message text is stored XOR-masked and unmasked on class load
	private static final String[] MESSAGES = {
		decode(""),
		decode(""),
		decode("")
	};

	PngRowConverter(PngDecoder decoder, PixelAccessor accessor, int bitDepth, int bytesPerPixel, ColorType colorType) {
		this.decoder = decoder;
		this.accessor = accessor;
		this.bitDepth = bitDepth;
		this.bytesPerPixel = bytesPerPixel;
		this.colorType = colorType;
	}

	/**
	 * Each character is XORed with a key that cycles through five values by position, so index 6
	 * uses the same key as index 1, which is 3. The result is interned.
	 */
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 3;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 53;
				break;
			default:
				key = 106;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	// gets the destination row from the pixel accessor
	// and converts directly into that buffer.
	@Override
	public void scanlineEventOccurred(ScanlineEvent e) {
		int y = e.getY();
		// The accessor's buffer for row y is written in place rather than returned.
		byte[] acquiredScanline = accessor.acquireScanline(y);
		byte[] row = e.getData();
		switch (bitDepth) {
		case 1:
			PngDecoder.copyRow(row, acquiredScanline, bytesPerPixel);
			break;
		case 2:
			if(colorType == ColorType.GRAY) {
				PngDecoder.convertGray2(row, acquiredScanline, bytesPerPixel);
			} else {
				PngDecoder.convertIndexed2(row, acquiredScanline, bytesPerPixel);
			}
			break;
		case 4:
			if(colorType == ColorType.GRAY) {
				PngDecoder.convertGray8(row, acquiredScanline, bytesPerPixel);
			} else {
				PngDecoder.copyRow(row, acquiredScanline, bytesPerPixel);
			}
			break;
		case 8:
			// At depth 8, palette, gray and RGB rows share copyRow, while the two alpha layouts
			// have their own routines.
			switch (colorType) {
			case PALETTE:
			case GRAY:
			case RGB:
				PngDecoder.copyRow(row, acquiredScanline, bytesPerPixel);
				break;
			case GRAY_ALPHA:
				PngDecoder.convertGrayAlpha8(row, acquiredScanline, bytesPerPixel);
				break;
			case RGBA:
				PngDecoder.convertRgba8(row, acquiredScanline, bytesPerPixel);
				break;
			default:
				throw new IllegalArgumentException(MESSAGES[2] + colorType);
			}
			break;
		case 16:
			switch (colorType) {
			case GRAY:
				PngDecoder.convertGray16(row, acquiredScanline, bytesPerPixel);
				break;
			case RGB:
				PngDecoder.convertRgb16(row, acquiredScanline, bytesPerPixel);
				break;
			case GRAY_ALPHA:
				PngDecoder.convertGrayAlpha16(row, acquiredScanline, bytesPerPixel);
				break;
			case RGBA:
				PngDecoder.convertRgba16(row, acquiredScanline, bytesPerPixel);
				break;				
			default:
				throw new IllegalArgumentException(MESSAGES[1] + colorType);
			}
			break;
		// Any depth other than 1, 2, 4, 8 or 16 is rejected, with the depth appended to the
		// message.
		default:
			throw new IllegalArgumentException(MESSAGES[0] + bitDepth);
		}
		return;
	}
}
