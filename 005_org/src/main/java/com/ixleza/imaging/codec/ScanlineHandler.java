/*
 * Takes each decoded PNG scanline event and writes its bytes into the matching row of a
 * PixelAccessor, picking a PngDecoder copy or conversion routine by bit depth and color type. The
 * constructor fixes depth, stride and color type for the whole image, so one handler serves a
 * single image layout, while each event supplies only the row index and the raw bytes.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.memory.PixelAccessor;

class ScanlineHandler implements ScanlineListener {
    final PixelAccessor accessor;
    final int bitDepth;
    final int stride;
    final ColorType colorType;
    final PngDecoder pngDecoder;

    // messages are stored XOR-encoded and decoded once at class load
    private static final int[] MESSAGE_KEY = { 72, 16, 49, 18, 103 };

    private static final String[] MESSAGES = { decode(""), decode(""), decode("") };


    ScanlineHandler(PngDecoder decoder, PixelAccessor a, int bitDepth, int stride, ColorType colorType) {
        this.pngDecoder = decoder;
        this.accessor = a;
        this.bitDepth = bitDepth;
        this.stride = stride;
        this.colorType = colorType;
    }

    /**
     * Each character is XORed with the key entry at its index modulo the key length, so the
     * five-entry key repeats every five characters; the result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ MESSAGE_KEY[i % MESSAGE_KEY.length]);
        }
        return new String(chars).intern();
    }


    @Override
    public void scanlineEventOccurred(ScanlineEvent e) {
        // The destination row is acquired from the event's own y value, so each event writes only
        // that row.
        byte[] scanline = accessor.acquireScanline(e.getY());
        byte[] data = e.getData();

        switch (bitDepth)
        {
            // One-bit rows are copied unchanged whatever the color type.
            case 1:
                PngDecoder.copyScanline(data, scanline, stride);
                break;
            // At 2 bits only GRAY uses the gray conversion; every other color type goes through
            // the indexed conversion.
            case 2:
                if (colorType == ColorType.GRAY) {
                    PngDecoder.convert2BitGray(data, scanline, stride);
                } else {
                    PngDecoder.convert2BitIndexed(data, scanline, stride);
                }
                break;
            case 4:
                if (colorType == ColorType.GRAY) {
                    PngDecoder.convert4BitGray(data, scanline, stride);
                } else {
                    // Non-gray 4-bit rows are copied unchanged.
                    PngDecoder.copyScanline(data, scanline, stride);
                }
                break;
            case 8:
                switch (colorType) {
                    // At 8 bits, indexed, gray and RGB rows are copied; only the alpha layouts are
                    // converted.
                    case INDEXED:
                    case GRAY:
                    case RGB:
                        PngDecoder.copyScanline(data, scanline, stride);
                        break;
                    case GRAY_A:
                        PngDecoder.convert8BitGrayAlpha(data, scanline, stride);
                        break;
                    case RGBA:
                        PngDecoder.convert8BitRgba(data, scanline, stride);
                        break;
                    default:
                        throw new IllegalArgumentException(MESSAGES[0] + colorType);
                }
                break;
            case 16:
                // 16-bit has no INDEXED case, so indexed data at this depth falls to the default
                // and throws.
                switch (colorType) {
                    case GRAY:
                        PngDecoder.convert16BitGray(data, scanline, stride);
                        break;
                    case RGB:
                        PngDecoder.convert16BitRgb(data, scanline, stride);
                        break;
                    case GRAY_A:
                        PngDecoder.convert16BitGrayAlpha(data, scanline, stride);
                        break;
                    case RGBA:
                        PngDecoder.convert16BitRgba(data, scanline, stride);
                        break;
                    default:
                        throw new IllegalArgumentException(MESSAGES[1] + colorType);
                }
                break;
            // Any depth other than 1, 2, 4, 8 or 16 throws, with the depth appended to the
            // message.
            default:
                throw new IllegalArgumentException(MESSAGES[2] + bitDepth);
        }
    }

}
