/*
 * Converts each row handed over by the low-level PNG decoder into the pixel accessor's scanline
 * layout. A ScanlineEvent supplies a row index and the raw row bytes. The handler gets the
 * accessor scanline with that index, then picks a static PngDecoder routine by bit depth and,
 * where needed, by color type. Each routine writes into that scanline. Combinations with no
 * routine throw IllegalArgumentException, using a message prefix from the messages table.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.PngColorType;
import com.ixleza.imaging.memory.PixelAccessor;

/**
* Package local class to handle the format issues with PNG decoders.  Each row
* that the low level decoder gives up must be converted into the layout of the pixel accessor.
*/
class PngRowHandler implements ScanlineListener {
    /**
     * These values are fixed at construction and choose the conversion for every row, so one
     * handler serves a single image's header settings.
     */
    final PngColorType colorType;
    final int bitDepth;
    final PixelAccessor accessor;
    final int bytesPerPixel;
    final PngDecoder decoder;

    PngRowHandler(PngDecoder decoder, PixelAccessor acc, int bd, int bytesPP, PngColorType type) {
        this.decoder = decoder;
        this.accessor = acc;
        this.bitDepth = bd;
        this.bytesPerPixel = bytesPP;
        this.colorType = type;
    }

    /**
     * The names are swapped in meaning: pngData is the destination scanline taken from the
     * accessor, and pngRow is the source bytes from the event; every routine is called with the
     * source first and the destination second.
     */
    @Override
    public void scanlineEventOccurred(ScanlineEvent e) {
        // the scanline in the source data
        int y = e.getY();
        // the scanline of the accessor that we want to write the data out to
        byte[] pngData = accessor.acquireScanline(y);
        // copy the data onto the pixel accessor
        byte[] pngRow = e.getData();
        // Dispatch is two-level, for example 8-bit RGB goes to convert8BitRgb while 8-bit GRAY is
        // copied unchanged.
        switch (bitDepth) {
        // At 1 bit every color type is copied without conversion.
        case 1:
            PngDecoder.copyRow(pngRow, pngData, bytesPerPixel);
            break;
        case 2:
            // Only GRAY gets the gray conversion; every other color type at 2 bits takes the
            // indexed path.
            if (colorType == PngColorType.GRAY)
                PngDecoder.convert2BitGray(pngRow, pngData, bytesPerPixel);
            else
                PngDecoder.convert2BitIndexed(pngRow, pngData, bytesPerPixel);
            break;
        case 4:
            // At 4 bits any color type other than GRAY is copied unchanged.
            if (colorType == PngColorType.GRAY)
                PngDecoder.convert4BitGray(pngRow, pngData, bytesPerPixel);
            else
                PngDecoder.copyRow(pngRow, pngData, bytesPerPixel);
            break;
        case 8:
            switch (colorType) {
                // These three types share a plain copy at 8 bits.
                case PALETTE:
                case GRAY:
                case GRAY_AND_ALPHA:
                    PngDecoder.copyRow(pngRow, pngData, bytesPerPixel);
                    break;
                case RGB:
                    PngDecoder.convert8BitRgb(pngRow, pngData, bytesPerPixel);
                    break;
                case RGBA:
                    PngDecoder.convert8BitRgba(pngRow, pngData, bytesPerPixel);
                    break;
                default:
                    throw new IllegalArgumentException(messages[2] + colorType);
            }
            break;
        case 16:
            // There is no PALETTE case here, so 16-bit palette images reach the default and throw.
            switch (colorType) {
                case GRAY:
                    PngDecoder.convert16BitGray(pngRow, pngData, bytesPerPixel);
                    break;
                case GRAY_AND_ALPHA:
                    PngDecoder.convert16BitGrayAlpha(pngRow, pngData, bytesPerPixel);
                    break;
                case RGB:
                    PngDecoder.convert16BitRgb(pngRow, pngData, bytesPerPixel);
                    break;
                case RGBA:
                    PngDecoder.convert16BitRgba(pngRow, pngData, bytesPerPixel);
                    break;
                default:
                    throw new IllegalArgumentException(messages[1] + colorType);
            }
            break;
        default:
            // Any other depth, such as 3, is rejected with the depth appended to the message.
            throw new IllegalArgumentException(messages[0] + bitDepth);
        }
    }

    /**
     * Index 0 is prefixed to an unsupported bit depth, index 1 to an unsupported 16-bit color
     * type, and index 2 to an unsupported 8-bit color type.
     */
    private static final String[] messages = {
            (new String(new char[]{122, 62, 38, 62, 40, 39, 35, 42, 23, 55, 42, 102, 23, 48, 126, 19, 46, 58, 124, 45, 40, 44, 50, 24, 34, 100, 43, 125, 12, 15, 57, 34, 58, 23, 8, 35, 3, 14, 22, 41, 17, 5, 16, 62, 58, 120, 62, 7, 12, 104, 42, 32, 13, 7, 44, 40, 12, 37, 63, 5, 10, 55, 26, 5, 89, 30, 20, 4, 32, 124, 9, 1, 4, 31, 22, 88, 50, 31})
                    .intern()),
            (new String(new char[]{122, 62, 38, 62, 40, 39, 35, 42, 23, 46, 124, 38, 11, 49, 48, 46, 43, 100, 29, 62, 27, 41, 53, 31, 45, 114, 61, 59, 5, 50, 112, 43, 92, 94, 42, 18, 28, 29, 60, 98, 45, 111, 52, 75, 44, 100, 0, 43})
                    .intern()),
            (new String(new char[]{122, 62, 38, 62, 40, 39, 35, 42, 23, 57, 41, 38, 23, 52, 35, 53, 45, 55, 46, 45, 22, 36, 8, 37, 32, 10, 45, 36, 13, 36, 41, 6, 2, 17, 4, 3, 0, 33, 9, 52, 126, 37, 32, 21})
                    .intern())
    };

}
