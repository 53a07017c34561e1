package com.ixleza.imaging;

import com.ixleza.products.AtalaInternal;

import java.util.HashMap;

public final class PixelFormatUtilities {

    private static int colorFlag = (1);
    private static int grayFlag = (1 << 1);
    private static int multiByteFlag = (1 << 2);
    private static int alphaFlag = (1 << 3);
    private static int colorMappedFlag = (1 << 4);

    private static HashMap<PixelFormat, FormatInfo> formatInfos = new HashMap<PixelFormat, FormatInfo>();

    static {
        formatInfos.put(PixelFormat.PIXEL_24BPP_BGR, new FormatInfo(24, 3, 8, colorFlag));
        formatInfos.put(PixelFormat.PIXEL_32BPP_BGR, new FormatInfo(32, 3, 8, colorFlag));
        formatInfos.put(PixelFormat.PIXEL_32BPP_CMYK, new FormatInfo(32, 4, 8, colorFlag));
        formatInfos.put(PixelFormat.PIXEL_16BPP_GRAYSCALE, new FormatInfo(16, 1, 16, grayFlag | multiByteFlag));
        formatInfos.put(PixelFormat.PIXEL_8BPP_GRAYSCALE, new FormatInfo(8, 1, 8, grayFlag));
        formatInfos.put(PixelFormat.PIXEL_8BPP_INDEXED, new FormatInfo(8, 1, 8, colorMappedFlag));
        formatInfos.put(PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, new FormatInfo(16, 2, 8, grayFlag | alphaFlag));
        formatInfos.put(PixelFormat.PIXEL_32BPP_BGRA, new FormatInfo(32, 4, 8, colorFlag | alphaFlag));
        formatInfos.put(PixelFormat.PIXEL_48BPP_BGR, new FormatInfo(48, 3, 16, colorFlag | multiByteFlag));
        formatInfos.put(PixelFormat.PIXEL_64BPP_BGRA, new FormatInfo(64, 4, 16, colorFlag | alphaFlag | multiByteFlag));
        formatInfos.put(PixelFormat.PIXEL_1BPP_INDEXED, new FormatInfo(1, 1, 1, colorMappedFlag));
        formatInfos.put(PixelFormat.PIXEL_4BPP_INDEXED, new FormatInfo(4, 1, 4, colorMappedFlag));
    }

    private static FormatInfo getFormatInfo(PixelFormat format) {
        FormatInfo info = (FormatInfo) formatInfos.get(format);
        if (info == null) {
            throw new IllegalArgumentException();
        }
        return info;
    }

    /**
     * Check if the PixelFormat represents an image where each pixel contains
     * color data. The will exclude grayscale images, as well as color-mapped
     * images. PIXEL_32BPP_CMYK will return true, despite the fact that it does
     * not represent a pixel stored in RGB color space.
     */
    public static boolean isColor(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return (info.Flags & colorFlag) != 0;
    }

    /**
     * Check if the PixelFormat represents an image that is stored in one
     * channel as grayscale data
     */
    public static boolean isGray(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return (info.Flags & grayFlag) != 0;
    }

    /**
     * Check if the PixelFormat represents an image that is stored in color
     * mapped format
     */
    public static boolean isColorMapped(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return (info.Flags & colorMappedFlag) != 0;
    }

    /**
     * Check if the PixelFormat represents an image that is stored as more than
     * one byte per channel
     */
    public static boolean isMultiByte(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return (info.Flags & multiByteFlag) != 0;
    }

    /**
     * Check if the PixelFormat represents an image that has an alpha
     * (transparency) channel
     */
    public static boolean hasAlpha(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return (info.Flags & alphaFlag) != 0;
    }

    /**
     * Check if the PixelFormat represents an image that is stored in
     * continuous-tone format, or not color mapped.
     */
    public static boolean isContinuous(PixelFormat format) {
        return (isColorMapped(format) == false);
    }

    /**
     * Check if the PixelFormat represents an image that is stored as
     * continuous-tone color data in normal RGB color space
     */
    public static boolean isRGBColor(PixelFormat format) {
        if (isColor(format) && (isContinuous(format)) && (format != PixelFormat.PIXEL_32BPP_CMYK))
            return true;
        return false;
    }

    /**
     * Return the number of bits in a pixel of the given format
     */
    public static int bitsPerPixel(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return info.BitsPerPixel;
    }

    /**
     * Return the number of channels in a pixel of the given format
     */
    public static int channelsPerPixel(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return info.ChannelsPerPixel;
    }

    /**
     * Return the number of bits in a single channel of the given format
     */
    public static int bitsPerChannel(PixelFormat format) {
        FormatInfo info = getFormatInfo(format);
        return info.BitsPerChannel;
    }

    @AtalaInternal
    public static int paddedRowWidth(int bitsPerPixel, int width, int alignment) {
        if (alignment == 0) {
            throw new IllegalArgumentException(messages[13]);
        }

        return ((bitsPerPixel * width + (8 * alignment - 1)) / (8 * alignment)) * alignment;
    }

    /**
     * Returns the number of bytes taken be a single row of pixels in the given
     * format, at the given width. Assumes a 4-byte alignment.
     * 
     * @param format
     *            the pixel format of the image
     * @param width
     *            the width of the row of pixels, in pixels
     * @return the number of bytes taken up by the row of pixels
     */
    public static int rowStride(PixelFormat format, int width) {
        return paddedRowWidth(bitsPerPixel(format), width, 4);
    }

    /**
     * Returns the number of bytes taken be a single row of pixels in the given
     * format, at the given width. Assumes a 4-byte alignment.
     * 
     * @param bitsPerPixel
     *            the number of bits per pixel of the image
     * @param width
     *            the number of pixels in the row
     * @return the number of bytes taken up by the row of pixels
     * @see #rowStride(PixelFormat, int)
     */
    public static int rowStride(int bitsPerPixel, int width)  {
        return paddedRowWidth(bitsPerPixel, width, 4);
    }
    
    /**
     * Returns the number of bytes taken be an image with the given format, 
     * width, and height. Assumes a 4-byte alignment.
     * @param format
     *          the pixel format of the image
     * @param width
     *          the width of the image
     * @param height
     *          the height of the image
     * @return the number of bytes taken up by the image
     */
    public static int imageSize(PixelFormat format, int width, int height) {
    	return rowStride(format, width) * height;
    }

    @AtalaInternal
    public static PixelFormat pixelFormatFromBitsPerPixel(int bitsPerPixel) {
        PixelFormat result = PixelFormat.PIXEL_24BPP_BGR;
        switch (bitsPerPixel) {
        case 1:
            result = PixelFormat.PIXEL_1BPP_INDEXED;
            break;
        case 4:
            result = PixelFormat.PIXEL_4BPP_INDEXED;
            break;
        case 8:
            result = PixelFormat.PIXEL_8BPP_INDEXED;
            break;
        case 24:
            result = PixelFormat.PIXEL_24BPP_BGR;
            break;
        case 32:
            result = PixelFormat.PIXEL_32BPP_BGR;
            break;
        default:
            throw new IllegalArgumentException();
        }
        return result;
    }

    @AtalaInternal
    public final static String getFriendlyName(PixelFormat format) {
        switch (format) {
        case PIXEL_1BPP_INDEXED:
            return messages[9];
        case PIXEL_4BPP_INDEXED:
            return messages[8];
        case PIXEL_8BPP_GRAYSCALE:
            return messages[7];
        case PIXEL_8BPP_INDEXED:
            return messages[6];
        case PIXEL_16BPP_GRAYSCALE:
            return messages[5];
        case PIXEL_16BPP_GRAYSCALE_ALPHA:
            return messages[4];
        case PIXEL_24BPP_BGR:
            return messages[2];
        case PIXEL_32BPP_BGR:
            return messages[3];
        case PIXEL_32BPP_BGRA:
            return messages[1];
        case PIXEL_32BPP_CMYK:
            return messages[11];
        case PIXEL_48BPP_BGR:
            return messages[10];
        case PIXEL_64BPP_BGRA:
            return messages[12];
        default:
            throw new IllegalArgumentException(messages[0]);
        }
    }

    private final static String[] messages = new String[] {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern() };
}
