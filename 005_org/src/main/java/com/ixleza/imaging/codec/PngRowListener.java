/*
 * Receives decoded PNG scanline events and writes each row into the pixel accessor's buffer for
 * that row. A PngDecoder copy, expand or convert routine is chosen first by bit depth and then by
 * color type. The depth, color type and bytes per pixel are fixed at construction and apply to
 * every row. Unsupported combinations throw IllegalArgumentException, with a message from the
 * static table followed by the offending value.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.memory.PixelAccessor;

class PngRowListener implements ScanlineListener {
    // handles moving data from the decoder into the accessor, 
    // taking care of colortype, bitdepth and endianness conversion
    final PngDecoder decoder;
    final PixelAccessor accessor;
    final int bitDepth;
    /**
     * Passed unchanged to every PngDecoder routine; this class never interprets it itself.
     */
    final int bytesPerPixel;
    final ColorType colorType;
    // message texts, stored masked and unmasked once when the class is loaded
    private static final String[] messages;

    static {
        // Each entry is unmasked once at class load. Index 0 is used for an unsupported bit depth,
        // index 1 for an unsupported 8-bit color type and index 2 for an unsupported 16-bit color
        // type.
        String[] masked = { "", "", "" };
        String[] unmasked = new String[masked.length];
        for (int i = 0; i < masked.length; i++) {
            unmasked[i] = unmask(masked[i]);
        }
        messages = unmasked;
    }
    
    PngRowListener(PngDecoder decoder, PixelAccessor accessor, int bitDepth, int bytesPerPixel, ColorType colorType) {
        this.decoder = decoder;
        this.accessor = accessor;
        this.bitDepth = bitDepth;
        this.bytesPerPixel = bytesPerPixel;
        this.colorType = colorType;
    }

    // XORs each character with a repeating five-value key
    private static String unmask(String text) {
        // The key depends only on the position modulo 5, so index 7 gives 7 % 5 = 2 and key 43.
        // Positions 0 and 4 share key 25. Since XOR undoes itself, applying this twice returns the
        // input.
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    @Override
    public void scanlineEventOccurred(ScanlineEvent e) {
        int y = e.getY();
        // The accessor supplies the destination row for y, and the event supplies the decoded
        // source bytes.
        byte[] pixels = accessor.acquireScanline(y);
        byte[] data = e.getData();
        
        // now copy the data into the pixels, doing conversions
        switch (bitDepth) {
        case 1:
            // At depth 1 the bytes are copied without expansion, whatever the color type.
            PngDecoder.copyScanline(data, pixels, bytesPerPixel);
            break;
        case 2:
            if (this.colorType == ColorType.GRAY) {
                // At depth 2 only GRAY takes the gray expansion, and every other color type goes
                // through the indexed expansion.
                PngDecoder.expandGray2(data, pixels, this.bytesPerPixel);
            } else {
                // we need to expand it by using indexed
                PngDecoder.expandIndexed2(data, pixels, this.bytesPerPixel);
            }
            break;
        case 4:
            if (this.colorType == ColorType.GRAY) {
                PngDecoder.expandGray4(data, pixels, this.bytesPerPixel);
            } else {
                // At depth 4, non-gray data is copied as is.
                PngDecoder.copyScanline(data, pixels, this.bytesPerPixel);
            }
            break;
        case 8:
            switch (this.colorType) {
            case GRAY:
            case GRAY_ALPHA:
            case INDEXED:
                PngDecoder.copyScanline(data, pixels, this.bytesPerPixel);
                break;
            // RGB and RGB_ALPHA need dedicated conversions, while the other 8-bit types are copied
            // directly.
            case RGB:
                PngDecoder.convertRgb8(data, pixels, this.bytesPerPixel);
                break;
            case RGB_ALPHA:
                PngDecoder.convertRgba8(data, pixels, this.bytesPerPixel);
                break;
            default:
                throw new IllegalArgumentException(messages[1] + this.colorType);
            }
            break;
        case 16:
            // this differs by each color type
            switch (this.colorType) {
            case GRAY:  
                PngDecoder.convertGray16(data, pixels, this.bytesPerPixel);
                break;
            case GRAY_ALPHA:     
                PngDecoder.convertGrayAlpha16(data, pixels, this.bytesPerPixel);
                break;
            case RGB:
                PngDecoder.convertRgb16(data, pixels, this.bytesPerPixel);
                break;
            case RGB_ALPHA:
                PngDecoder.convertRgba16(data, pixels, this.bytesPerPixel);
                break;                
            default:
                throw new IllegalArgumentException(messages[2] + this.colorType);                
            }
            break;

        default:
            // Any depth outside 1, 2, 4, 8 and 16, such as 3, ends here.
            throw new IllegalArgumentException(messages[0] + bitDepth);
        }

    }
}
