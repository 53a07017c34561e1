package com.ixleza.imaging;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

/**
 * Utility class for gathering information about pixel formats in general. This
 * class is used to answer simple questions about pixel formats as well as
 * standardizing the calculation of image size based on pixel format and bounds
 * 
 * @see PixelFormat
 */
public final class PixelFormatUtilities {

	private static int colorFlag;
	private static int grayFlag;
	private static int multiByteFlag;
	private static int alphaFlag;
	private static int colorMappedFlag;

	/**
	 * Static lookup table for all the pixel format info objects.
	 */
	private static HashMap<PixelFormat, PixelFormatInfo> formatInfos;

	static {
		// set up flags
		colorFlag = 1;
		grayFlag = 2;
		multiByteFlag = 4;
		alphaFlag = 8;
		colorMappedFlag = 16;

		formatInfos = new HashMap<PixelFormat, PixelFormatInfo>();

		// now set up all the known formats and their properties
		formatInfos.put(PixelFormat.PIXEL_16BPP_GRAYSCALE, new PixelFormatInfo(
				16, 1, 16, grayFlag | multiByteFlag));
		formatInfos.put(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA,
				new PixelFormatInfo(16, 2, 8, alphaFlag | grayFlag));
		formatInfos.put(PixelFormat.PIXEL_1BPP_INDEXED, new PixelFormatInfo(1,
				1, 1, colorMappedFlag));
		formatInfos.put(PixelFormat.PIXEL_24BPP_BGR, new PixelFormatInfo(24, 3,
				8, colorFlag));
		formatInfos.put(PixelFormat.PIXEL_32BPP_BGR, new PixelFormatInfo(32, 3,
				8, colorFlag));
		formatInfos.put(PixelFormat.PIXEL_32BPP_BGRA, new PixelFormatInfo(32,
				4, 8, colorFlag | alphaFlag));
		formatInfos.put(PixelFormat.PIXEL_32BPP_CMYK, new PixelFormatInfo(32,
				4, 8, colorFlag));
		formatInfos.put(PixelFormat.PIXEL_48BPP_BGR, new PixelFormatInfo(48, 3,
				16, colorFlag | multiByteFlag));
		formatInfos.put(PixelFormat.PIXEL_4BPP_INDEXED, new PixelFormatInfo(4,
				1, 4, colorMappedFlag));
		formatInfos.put(PixelFormat.PIXEL_64BPP_BGRA, new PixelFormatInfo(64,
				4, 16, colorFlag | alphaFlag | multiByteFlag));
		formatInfos.put(PixelFormat.PIXEL_8BPP_GRAYSCALE, new PixelFormatInfo(
				8, 1, 8, grayFlag));
		formatInfos.put(PixelFormat.PIXEL_8BPP_INDEXED, new PixelFormatInfo(8,
				1, 8, colorMappedFlag));

	}

	private static PixelFormatInfo lookupInfo(PixelFormat fmt) {
		PixelFormatInfo result = formatInfos.get(fmt);
		try {
			if (result == null) {
				throw new IllegalArgumentException();
			}
		} catch (IllegalArgumentException e) {

			throw e;
		}
		return result;
	}

	/**
	 * Determine if a format is a color format
	 * 
	 * @param fmt
	 *            The format to inspect
	 * @return true if the format is a color format false otherwise
	 */
	public static boolean isColor(PixelFormat fmt) {
		return (lookupInfo(fmt).Flags & colorFlag) != 0;
	}

	/**
	 * Determine if a format is a gray format
	 * 
	 * @param fmt
	 *            The format to inspect
	 * @return true if the format is a gray format false otherwise
	 */
	public static boolean isGray(PixelFormat fmt) {
		return (lookupInfo(fmt).Flags & grayFlag) != 0;
	}

	/**
	 * Determine if a format is a color mapped (palettized) format
	 * 
	 * @param fmt
	 *            The format to inspect
	 * @return true if the format is a color mapped format false otherwise
	 */
	public static boolean isColorMapped(PixelFormat fmt) {
		return (lookupInfo(fmt).Flags & colorMappedFlag) != 0;
	}

	/**
	 * Determine if a format is a multi-byte component format
	 * 
	 * @see PixelFormatUtilities.bitsPerChannel
	 * @param fmt
	 *            The format to inspect
	 * @return true if the format is a multi-byte component format false
	 *         otherwise.
	 */
	public static boolean isMultiByte(PixelFormat fmt) {
		return (lookupInfo(fmt).Flags & multiByteFlag) != 0;
	}

	/**
	 * Determine if a format has an alpha channel
	 * 
	 * @param fmt
	 *            The format to inspect
	 * @return true if the format is an alpha format false otherwise
	 */
	public static boolean hasAlpha(PixelFormat fmt) {
		return (lookupInfo(fmt).Flags & alphaFlag) != 0;
	}

	/**
	 * Determine if the pixel format contains continuous colors rather than
	 * palette or indirect colors
	 */
	public static boolean isContinuous(PixelFormat newFormat) {
		return !isColorMapped(newFormat);
	}

	public static boolean isRGBColor(PixelFormat fmt) {
		return isColor(fmt) && isContinuous(fmt) && fmt != PixelFormat.PIXEL_32BPP_CMYK;
	}

	/**
	 * Get the nominal Bits Per Pixel of a pixel format. This does not include
	 * alignment padding
	 * 
	 * @see PixelFormatUtilities.rowStride
	 * @param fmt
	 *            The format whose data you want to know
	 * @return Number of bits required to represent one pixel
	 */
	public static int bitsPerPixel(PixelFormat fmt) {
		return lookupInfo(fmt).BitsPerPixel;
	}

	/**
	 * Provide the number of channels there are in a given pixel format. For
	 * example a BGR image has three channels. A BGRA image has four channels. A
	 * Grayscale image has one channel.
	 * 
	 * @param fmt
	 *            The format of interest
	 * @return Number of channels or color planes in the pixel format
	 */
	public static int channelsPerPixel(PixelFormat fmt) {
		return lookupInfo(fmt).ChannelsPerPixel;
	}

	/**
	 * Describes the bits per each component of a channel or color plane for a
	 * pixel format. For example a BGR image has 8 bits per component.
	 * 
	 * @return Number of bits per component of a channel or color plane for a
	 *         pixel format
	 */
	public static int bitsPerChannel(PixelFormat fmt) {
		return lookupInfo(fmt).BitsPerChannel;
	}

	/**
	 * Calculates the width of an image row in bytes adding padding to make the
	 * byte count a multiple the alignment passed in.
	 * 
	 * @param bitsPerPixel
	 *            Nominal value of the pixel format in question
	 * @param width
	 *            Number of pixels in the image row you want to align and get
	 *            the byte count of
	 * @param alignment
	 *            Number of bytes to pad the row width to. Must not be zero.
	 * @return The number of bytes to establish the row width padded to the
	 *         number of bytes specified by alignment.
	 */
	@AtalaInternal
	public static int paddedRowWidth(int bitsPerPixel, int width, int alignment) {
		if (alignment == 0) {
			throw new IllegalArgumentException(messages[13]);
		}

		int bitsPerAlign = alignment * 8;
		// round row width up to next multiple of bitsPerAlign
		// the number of aligned entities is then multiplied by the byte
		// alignment size to get the number of bytes
		return ((width * bitsPerPixel + (bitsPerAlign - 1))
				/ bitsPerAlign)
				* alignment;
	}

	/**
	 * Calculates the number of bytes in an image row with the assumption that
	 * the alignment is four bytes as is the case for the Windows DIB format.
	 * 
	 * @param fmt
	 *            The pixel format of the image
	 * @param width
	 *            Number of pixels in the image row you want to align and get
	 *            the byte count of
	 * @return Number of bytes in the image row.
	 * @see PixelFormatUtilities.imageSize
	 */
	public static int rowStride(PixelFormat fmt, int width) {
		return paddedRowWidth(bitsPerPixel(fmt), width, 4);
	}

	/**
	 * Calculates the number of bytes in an image row with the assumption that
	 * the alignment is four bytes as is the case for the Windows DIB format.
	 * 
	 * @param bitsPerPixel
	 *            Nominal value of the pixel format in question
	 * @param width
	 *            Number of pixels in the image row you want to align and get
	 *            the byte count of
	 * @return Number of bytes in the image row.
	 * @see PixelFormatUtilities.imageSize
	 */
	public static int rowStride(int bitsPerPixel, int width) {
		return paddedRowWidth(bitsPerPixel, width, 4);
	}

	/**
	 * Calculates the number of bytes in an image. The number of bytes in a row
	 * is calculated with the assumption that the alignment is four bytes as is
	 * the case for the Windows DIB format.
	 * 
	 * @param fmt
	 *            The pixel format of the image
	 * @param width
	 *            Number of pixels in the width of the image
	 * @param height
	 *            Number of pixels in the height of the image
	 * @return The number of bytes in an image of the dimensions and pixel
	 *         format specified
	 */
	public static int imageSize(PixelFormat fmt, int width, int height) {
		return rowStride(fmt, width) * height;
	}

	/**
	 * Translate a bpp value to a pixel format. Not every bpp has a proper
	 * PixelFormat
	 */
	@AtalaInternal
	public static PixelFormat pixelFormatFromBitsPerPixel(int bpp) {
		switch (bpp) {
		case 32:
			return PixelFormat.PIXEL_32BPP_BGR;

		case 24:
			return PixelFormat.PIXEL_24BPP_BGR;

		case 8:
			return PixelFormat.PIXEL_8BPP_INDEXED;

		case 4:
			return PixelFormat.PIXEL_4BPP_INDEXED;

		case 1:
			return PixelFormat.PIXEL_1BPP_INDEXED;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Translate a PixelFormat into a human readable description.
	 */
	@AtalaInternal
	public static final String getFriendlyName(PixelFormat pixelFormat) {

		switch (pixelFormat) {
		case PIXEL_8BPP_GRAYSCALE:
			return messages[4];
		case PIXEL_24BPP_BGR:
			return messages[1];
		case PIXEL_1BPP_INDEXED:
			return messages[6];
		case PIXEL_4BPP_INDEXED:
			return messages[0];
		case PIXEL_8BPP_INDEXED:
			return messages[11];
		case PIXEL_32BPP_BGR:
			return messages[2];
		case PIXEL_32BPP_BGRA:
			return messages[8];
		case PIXEL_32BPP_CMYK:
			return messages[9];
		case PIXEL_48BPP_BGR:
			return messages[12];
		case PIXEL_64BPP_BGRA:
			return messages[3];
		case PIXEL_16BPP_GRAYSCALE:
			return messages[7];
		case PIXEL_16BPP_GRAYSCALE_ALPHA:
			return messages[5];
		}

		throw new IllegalArgumentException(messages[10]);
	}

	private static final String[] messages = {

	"", // 0
			"", // 1
			"", // 2
			"", // 3
			"", // 4
			"", // 5
			"", // 6
			"", // 7
			"", // 8
			"", // 9
			"", // 10
			"", // 11
			"", // 12
			"", // 13
	};
}
