/*
 * Converts between Java BufferedImages and AtalaImages. pixelFormatOf picks the target layout from
 * the colour model; toAtalaImage passes RGB images to AtalaImage.fromBufferedImage and itself
 * copies band-0 samples of indexed and gray images into packed rows, building a palette from the
 * index colour model. toBufferedImage goes the other way, building an indexed or gray Java image
 * and unpacking each row into samples, and uses AtalaImage.toBufferedImage for other formats.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;

/**
 * Moves pixels between Java images (as the runtime's readers and writers use them) and AtalaImages,
 * keeping bilevel, gray and indexed images in their own formats.
 */
final class BufferedImageConverter {
    private BufferedImageConverter() {
    }

    /** The pixel format a Java image of the type is read into. */
    static PixelFormat pixelFormatOf(BufferedImage image) {
        // Index colour models are chosen by bits per pixel: 1 bit gives 1-bit indexed, 2 to 4 bits
        // give 4-bit indexed, more give 8-bit indexed.
        if (image.getColorModel() instanceof IndexColorModel) {
            int bits = image.getColorModel().getPixelSize();
            return bits == 1 ? PixelFormat.PIXEL_1BPP_INDEXED
                    : bits <= 4 ? PixelFormat.PIXEL_4BPP_INDEXED : PixelFormat.PIXEL_8BPP_INDEXED;
        }
        // One component wider than 8 bits maps to 16-bit gray; any other single-component model
        // maps to 8-bit gray.
        if (image.getColorModel().getNumComponents() == 1)
            return image.getColorModel().getComponentSize(0) > 8 ? PixelFormat.PIXEL_16BPP_GRAYSCALE
                    : PixelFormat.PIXEL_8BPP_GRAYSCALE;
        // Every remaining model becomes BGRA if it has alpha, else BGR.
        return image.getColorModel().hasAlpha() ? PixelFormat.PIXEL_32BPP_BGRA : PixelFormat.PIXEL_24BPP_BGR;
    }

    static AtalaImage toAtalaImage(BufferedImage source) {
        PixelFormat format = pixelFormatOf(source);
        int width = source.getWidth();
        int height = source.getHeight();
        // These are exactly the two formats fromBufferedImage chooses by the same alpha test, so
        // its ARGB path is reused.
        if (format == PixelFormat.PIXEL_24BPP_BGR || format == PixelFormat.PIXEL_32BPP_BGRA)
            return AtalaImage.fromBufferedImage(source);
        AtalaImage image = new AtalaImage(width, height, format);
        if (source.getColorModel() instanceof IndexColorModel) {
            IndexColorModel model = (IndexColorModel) source.getColorModel();
            // The palette has 2^bits entries for the target format and colour-map entries, alpha
            // included, are copied up to the smaller size, so a 2-bit map fills 4 of 16 entries
            // and the rest stay black.
            Palette palette = new Palette(1 << com.ixleza.imaging.PixelFormatUtilities.bitsPerPixel(format));
            for (int i = 0; i < model.getMapSize() && i < palette.getColors(); i++)
                palette.setEntry(i, new Color(model.getAlpha(i), model.getRed(i), model.getGreen(i), model.getBlue(i)));
            image.setPalette(palette);
        }
        Raster raster = source.getRaster();
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            // One array of width samples is reused for each row of band 0.
            int[] samples = new int[width];
            for (int y = 0; y < height; y++) {
                raster.getSamples(0, y, width, 1, 0, samples);
                byte[] row = accessor.acquireScanline(y);
                for (int x = 0; x < width; x++) {
                    int v = samples[x];
                    switch (format) {
                    case PIXEL_1BPP_INDEXED:
                        // Bits are only ever ORed in, which relies on new rows starting at zero;
                        // the leftmost pixel goes in the high bit.
                        if (v != 0)
                            row[x >> 3] |= (byte) (0x80 >> (x & 7));
                        break;
                    case PIXEL_4BPP_INDEXED:
                        // Even x goes in the high nibble; like the 1-bit case this OR relies on
                        // zeroed rows and on v fitting in 4 bits.
                        row[x >> 1] |= (byte) ((x & 1) == 0 ? v << 4 : v);
                        break;
                    case PIXEL_16BPP_GRAYSCALE:
                        // 16-bit samples are stored little-endian, low byte first, so 0x1234
                        // becomes 0x34 then 0x12.
                        row[2 * x] = (byte) v;
                        row[2 * x + 1] = (byte) (v >> 8);
                        break;
                    default:
                        // 8-bit indexed and gray samples take one byte each.
                        row[x] = (byte) v;
                        break;
                    }
                }
            }
        } finally {
            accessor.release();
        }
        return image;
    }

    /** A Java image of the pixels: bilevel, gray and indexed images keep their kind, others become RGB(A). */
    static BufferedImage toBufferedImage(AtalaImage image) {
        PixelFormat format = image.getPixelFormat();
        int width = image.getWidth();
        int height = image.getHeight();
        BufferedImage result;
        switch (format) {
        case PIXEL_1BPP_INDEXED:
        case PIXEL_4BPP_INDEXED:
        case PIXEL_8BPP_INDEXED: {
            Palette palette = image.getPalette();
            // The colour model is sized by the palette's entry count and built from red, green and
            // blue only, so palette alpha is not carried over.
            int n = palette.getColors();
            byte[] r = new byte[n], g = new byte[n], b = new byte[n];
            for (int i = 0; i < n; i++) {
                r[i] = (byte) palette.getEntry(i).getR();
                g[i] = (byte) palette.getEntry(i).getG();
                b[i] = (byte) palette.getEntry(i).getB();
            }
            // 1- and 4-bit images use TYPE_BYTE_BINARY, packed with the model's bit count, and
            // 8-bit ones TYPE_BYTE_INDEXED.
            int bits = format == PixelFormat.PIXEL_1BPP_INDEXED ? 1 : format == PixelFormat.PIXEL_4BPP_INDEXED ? 4 : 8;
            IndexColorModel model = new IndexColorModel(bits, n, r, g, b);
            result = new BufferedImage(width, height,
                    bits == 8 ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_BYTE_BINARY, model);
            break;
        }
        case PIXEL_8BPP_GRAYSCALE:
            result = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            break;
        default:
            // Other formats become ARGB images through AtalaImage.toBufferedImage.
            return image.toBufferedImage();
        }
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            int[] samples = new int[width];
            for (int y = 0; y < height; y++) {
                byte[] row = accessor.getReadOnlyScanline(y);
                for (int x = 0; x < width; x++) {
                    switch (format) {
                    case PIXEL_1BPP_INDEXED:
                        // Unpacks indices as readIndex does: the high bit of each byte is the
                        // leftmost pixel, and even x reads the high nibble.
                        samples[x] = (row[x >> 3] >> (7 - (x & 7))) & 1;
                        break;
                    case PIXEL_4BPP_INDEXED:
                        samples[x] = (x & 1) == 0 ? (row[x >> 1] >> 4) & 0x0f : row[x >> 1] & 0x0f;
                        break;
                    default:
                        samples[x] = row[x] & 0xff;
                        break;
                    }
                }
                // Each row's samples go into band 0 in one call, and the raster packs them for the
                // image type.
                result.getRaster().setSamples(0, y, width, 1, 0, samples);
            }
        } finally {
            accessor.release();
        }
        return result;
    }
}
