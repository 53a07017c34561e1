/*
 * read parses the chunks through PngStream, creates an image in the format pixelFormatFor picks
 * and sets a palette for indexed cases, then inflates the zlib data in one piece and unfilters it
 * into full-width rows. Each row is gamma-corrected, turned from RGB to BGR when 8-bit colour, and
 * sent as a ScanlineEvent first to the PngScanlineUnpacker, which writes through the pixel
 * accessor, then to registered listeners. The static helpers turn PNG layouts, big-endian or
 * packed most significant first, into the image's layouts.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.ResolutionUnit;
import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.codec.png.PngHeader;
import com.ixleza.imaging.codec.png.PngInterlaceType;
import com.ixleza.imaging.codec.png.PngStream;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Dimension;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import javax.imageio.stream.ImageInputStream;
import javax.swing.event.EventListenerList;

/**
 * Reads PNG images: inflates and unfilters the rows (de-interlacing Adam7 images), applies the
 * file's gamma and hands each row to a {@link PngScanlineUnpacker} that writes it into the image in
 * the matching pixel format.
 */
public class PngDecoder extends ImageDecoder {
    /**
     * Adam7 passes as {first column, first row, column step, row step}; pass 2 starts at column 4
     * of row 0 and takes every eighth pixel of every eighth row.
     */
    private static final int[][] ADAM7 = { { 0, 0, 8, 8 }, { 4, 0, 8, 8 }, { 0, 4, 4, 8 }, { 2, 0, 4, 4 },
            { 0, 2, 2, 4 }, { 1, 0, 2, 2 }, { 0, 1, 1, 2 } };

    /**
     * Holds read-scanline listeners as (class, listener) pairs.
     */
    private final EventListenerList listeners = new EventListenerList();

    public PngDecoder() {
    }

    @Override
    public boolean isValidFormat(ImageInputStream stream) throws IOException {
        return PngStream.hasSignature(stream);
    }

    @Override
    public ImageInfo getImageInfo(ImageInputStream stream) throws IOException {
        // Resolution is reported as 96 dpi whatever the file holds, and the frame count as 1.
        PngHeader header = PngStream.read(stream, true).getHeader();
        return new ImageInfo(new Dimension(header.getWidth(), header.getHeight()),
                pixelFormatFor(header.getColorType(), header.getBitDepth()),
                new Dpi(96, 96, ResolutionUnit.DOTS_PER_INCH), 1, header.getCompression());
    }

    @Override
    public AtalaImage read(ImageInputStream stream, ProgressEventHandler progress) throws IOException {
        PngStream png = PngStream.read(stream, false);
        PngHeader header = png.getHeader();
        int width = header.getWidth();
        int height = header.getHeight();
        int bitDepth = header.getBitDepth();
        ColorType colorType = header.getColorType();
        AtalaImage image = new AtalaImage(width, height, pixelFormatFor(colorType, bitDepth));
        // Paletted images get 1 << bitDepth entries, such as 16 for 4-bit; other 1-bit images are
        // gray but read as 1-bit indexed, so they get a black-and-white palette.
        if (colorType == ColorType.PALETTED)
            image.setPalette(paletteOf(png.getPalette(), png.getTransparency(), 1 << bitDepth));
        else if (bitDepth == 1)
            image.setPalette(new Palette(new Color[] { new Color(0, 0, 0), new Color(255, 255, 255) }));

        // Bits per whole pixel: RGBA at 8 bits is 4 x 8 = 32; unfilter uses it for row widths and
        // filter distance.
        int bitsPerPixel = bitDepth * colorType.getChannels();
        byte[][] rows = unfilter(inflate(png.getImageData()), width, height, bitsPerPixel,
                header.getInterlace() == PngInterlaceType.ADAM7);

        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        PngScanlineUnpacker unpacker = new PngScanlineUnpacker(this, accessor, bitDepth, width, colorType);
        try {
            for (int y = 0; y < height; y++) {
                // 8-bit RGB rows are swapped to BGR in place, so the unpacker and the listeners
                // both see the reordered row.
                byte[] row = png.correctGamma(rows[y]);
                if (colorType == ColorType.RGB && bitDepth == 8)
                    swapRedBlue(row, width);
                ScanlineEvent e = new ScanlineEvent(this, y, row);
                unpacker.scanlineEventOccurred(e);
                // The unpacker is called directly and before external listeners; progress is
                // reported after each row as y + 1 of height.
                fireScanline(e);
                if (progress != null)
                    progress.reportProgress(new ProgressEvent(this, y + 1, height));
            }
        } finally {
            // Released in finally, also when a row fails.
            accessor.release();
        }
        return image;
    }

    public final void addReadScanlineListener(ScanlineListener listener) {
        listeners.add(ScanlineListener.class, listener);
    }

    public final void removeReadScanlineListener(ScanlineListener listener) {
        listeners.remove(ScanlineListener.class, listener);
    }

    private void fireScanline(ScanlineEvent e) {
        Object[] ls = listeners.getListenerList();
        // Even slots hold the class and odd slots the listener; walking from the end notifies the
        // most recently added listener first.
        for (int i = ls.length - 2; i >= 0; i -= 2) {
            if (ls[i] == ScanlineListener.class)
                ((ScanlineListener) ls[i + 1]).scanlineEventOccurred(e);
        }
    }

    /** The pixel format a PNG image of the colour type and bit depth is read into. */
    static PixelFormat pixelFormatFor(ColorType colorType, int bitDepth) throws CodecException {
        // Every colour type at bit depth 1 is read as 1-bit indexed; paletted 2 and 4 bit share
        // 4-bit indexed, gray 2 and 4 bit widen to 8-bit gray, and gray-alpha at any depth becomes
        // 16-bit gray with alpha.
        if (bitDepth == 1)
            return PixelFormat.PIXEL_1BPP_INDEXED;
        switch (colorType) {
        case PALETTED:
            return bitDepth == 8 ? PixelFormat.PIXEL_8BPP_INDEXED : PixelFormat.PIXEL_4BPP_INDEXED;
        case GRAY:
            return bitDepth == 16 ? PixelFormat.PIXEL_16BPP_GRAYSCALE : PixelFormat.PIXEL_8BPP_GRAYSCALE;
        case RGB:
            return bitDepth == 16 ? PixelFormat.PIXEL_48BPP_BGR : PixelFormat.PIXEL_24BPP_BGR;
        case GRAY_ALPHA:
            return PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA;
        case RGBA:
            return bitDepth == 16 ? PixelFormat.PIXEL_64BPP_BGRA : PixelFormat.PIXEL_32BPP_BGRA;
        default:
            throw new CodecException("PNG colour type " + colorType);
        }
    }

    private static Palette paletteOf(byte[] plte, byte[] trns, int size) throws CodecException {
        if (plte == null)
            throw new CodecException("Paletted PNG without palette");
        Palette palette = new Palette(size);
        // Stops at size or where PLTE runs out: a 12-byte PLTE with size 16 fills entries 0 to 3;
        // tRNS gives alpha for the indexes it covers, and the rest are opaque (255).
        for (int i = 0; i < size && 3 * i + 2 < plte.length; i++) {
            int alpha = trns != null && i < trns.length ? trns[i] & 0xff : 255;
            palette.setEntry(i, new Color(alpha, plte[3 * i] & 0xff, plte[3 * i + 1] & 0xff, plte[3 * i + 2] & 0xff));
        }
        return palette;
    }

    private static byte[] inflate(byte[] data) throws CodecException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Starts at four times the compressed size, at least 1024 bytes, and doubles when full.
        byte[] buffer = new byte[Math.max(1024, data.length * 4)];
        int length = 0;
        try {
            while (!inflater.finished()) {
                if (length == buffer.length)
                    buffer = java.util.Arrays.copyOf(buffer, buffer.length * 2);
                int n = inflater.inflate(buffer, length, buffer.length - length);
                // No output while the inflater wants input or a dictionary means the data is cut
                // short; what was inflated is returned and unfilter reports any shortfall.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                length += n;
            }
        } catch (DataFormatException e) {
            throw new CodecException("Bad PNG image data", e);
        } finally {
            // Frees the inflater's native zlib memory on every path.
            inflater.end();
        }
        return java.util.Arrays.copyOf(buffer, length);
    }

    /** Removes the row filters; Adam7 passes are spread back to full rows. */
    private static byte[][] unfilter(byte[] data, int width, int height, int bitsPerPixel, boolean adam7)
            throws CodecException {
        // Bytes per full row, rounded up: 10 pixels at 2 bits is 20 bits, so 3 bytes.
        int rowBytes = (width * bitsPerPixel + 7) / 8;
        byte[][] rows = new byte[height][rowBytes];
        // Filter distance in whole bytes; sub-byte pixels use 1.
        int bpp = Math.max(1, bitsPerPixel / 8);
        int offset = 0;
        int[][] passes = adam7 ? ADAM7 : new int[][] { { 0, 0, 1, 1 } };
        for (int[] pass : passes) {
            // Pixels in this pass, rounded up: width 5 with pass {4,0,8,8} gives (5-4+7)/8 = 1;
            // width 4 gives 0 and the pass is skipped, as it stores no rows or filter bytes.
            int passWidth = (width - pass[0] + pass[2] - 1) / pass[2];
            int passHeight = (height - pass[1] + pass[3] - 1) / pass[3];
            if (passWidth <= 0 || passHeight <= 0)
                continue;
            int passBytes = (passWidth * bitsPerPixel + 7) / 8;
            // Each pass starts with an all-zero previous row, so Up, Average and Paeth see 0 above
            // its first row.
            byte[] previous = new byte[passBytes];
            for (int py = 0; py < passHeight; py++) {
                if (offset + 1 + passBytes > data.length)
                    throw new CodecException("PNG image data ends early");
                // The filter type is a signed byte; values above 4, including those read as
                // negative, reach default and throw.
                int filter = data[offset++];
                byte[] row = new byte[passBytes];
                System.arraycopy(data, offset, row, 0, passBytes);
                offset += passBytes;
                for (int i = 0; i < passBytes; i++) {
                    // a is left (already decoded, since the row is rewritten in place), b above, c
                    // above-left; bytes before the first full pixel use 0.
                    int a = i >= bpp ? row[i - bpp] & 0xff : 0;
                    int b = previous[i] & 0xff;
                    int c = i >= bpp ? previous[i - bpp] & 0xff : 0;
                    int x = row[i] & 0xff;
                    switch (filter) {
                    case 0:
                        break;
                    case 1:
                        x += a;
                        break;
                    case 2:
                        x += b;
                        break;
                    case 3:
                        x += (a + b) >> 1;
                        break;
                    case 4: {
                        int p = a + b - c;
                        int pa = Math.abs(p - a), pb = Math.abs(p - b), pc = Math.abs(p - c);
                        // Paeth picks the neighbour nearest to a + b - c, ties going to a, then b,
                        // then c.
                        x += pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
                        break;
                    }
                    default:
                        throw new CodecException("PNG row filter " + filter);
                    }
                    // The cast keeps x modulo 256, the wrap-around the filters are defined with.
                    row[i] = (byte) x;
                }
                previous = row;
                int y = pass[1] + py * pass[3];
                if (!adam7) {
                    rows[y] = row;
                    continue;
                }
                // Interlaced pixels are scattered to column first + px x step of row y.
                for (int px = 0; px < passWidth; px++)
                    copyPixel(row, px, rows[y], pass[0] + px * pass[2], bitsPerPixel);
            }
        }
        return rows;
    }

    private static void copyPixel(byte[] src, int sx, byte[] dst, int dx, int bits) {
        if (bits >= 8) {
            System.arraycopy(src, sx * bits / 8, dst, dx * bits / 8, bits / 8);
            return;
        }
        int perByte = 8 / bits;
        int mask = (1 << bits) - 1;
        // With 2 bits, sx = 5 lies in byte 1 at shift 8 - 2 x 2 = 4; the destination bits are
        // cleared before the value is ORed in.
        int v = (src[sx / perByte] >> (8 - bits * (sx % perByte + 1))) & mask;
        int shift = 8 - bits * (dx % perByte + 1);
        dst[dx / perByte] = (byte) ((dst[dx / perByte] & ~(mask << shift)) | (v << shift));
    }

    private static void swapRedBlue(byte[] row, int width) {
        for (int x = 0; x < width; x++) {
            // Swaps bytes 0 and 2 of each 3-byte pixel, turning RGB into BGR.
            byte r = row[3 * x];
            row[3 * x] = row[3 * x + 2];
            row[3 * x + 2] = r;
        }
    }

    /** Copies a row whose layout already is the image's. */
    static void copyScanline(byte[] src, byte[] dst, int width) {
        // Copies as many bytes as both rows hold.
        System.arraycopy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    /** 2-bit gray samples to 8-bit gray. */
    static void unpack2BitGray(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++)
            dst[x] = (byte) (((src[x >> 2] >> (6 - 2 * (x & 3))) & 3) * 85);
    }

    /** 2-bit palette indexes to 4-bit ones. */
    static void unpack2BitIndexed(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            int index = (src[x >> 2] >> (6 - 2 * (x & 3))) & 3;
            // Even pixels set the high nibble and clear the low one, which the odd pixel then
            // fills.
            if ((x & 1) == 0)
                dst[x >> 1] = (byte) (index << 4);
            else
                dst[x >> 1] |= (byte) index;
        }
    }

    /** 4-bit gray samples to 8-bit gray. */
    static void unpack4BitGray(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++)
            dst[x] = (byte) (((src[x >> 1] >> ((x & 1) == 0 ? 4 : 0)) & 0x0f) * 17);
    }

    /** 8-bit gray and alpha, kept in that order. */
    static void unpack8BitGrayAlpha(byte[] src, byte[] dst, int width) {
        System.arraycopy(src, 0, dst, 0, 2 * width);
    }

    /** 8-bit red, green, blue, alpha to blue, green, red, alpha. */
    static void unpack8BitRgbAlpha(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            dst[4 * x] = src[4 * x + 2];
            dst[4 * x + 1] = src[4 * x + 1];
            dst[4 * x + 2] = src[4 * x];
            dst[4 * x + 3] = src[4 * x + 3];
        }
    }

    /** Big-endian 16-bit gray to little-endian. */
    static void unpack16BitGray(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            dst[2 * x] = src[2 * x + 1];
            dst[2 * x + 1] = src[2 * x];
        }
    }

    /** Big-endian 16-bit red, green, blue to little-endian blue, green, red. */
    static void unpack16BitRgb(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            for (int c = 0; c < 3; c++) {
                // Destination channel c takes source channel 2 - c, with its two bytes swapped.
                dst[6 * x + 2 * c] = src[6 * x + 2 * (2 - c) + 1];
                dst[6 * x + 2 * c + 1] = src[6 * x + 2 * (2 - c)];
            }
        }
    }

    /** 16-bit gray and alpha to their high bytes. */
    static void unpack16BitGrayAlpha(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            // Keeps the high bytes of gray (offset 0) and alpha (offset 2) of each 4-byte pixel,
            // giving 8-bit gray and alpha.
            dst[2 * x] = src[4 * x];
            dst[2 * x + 1] = src[4 * x + 2];
        }
    }

    /** Big-endian 16-bit red, green, blue, alpha to little-endian blue, green, red, alpha. */
    static void unpack16BitRgbAlpha(byte[] src, byte[] dst, int width) {
        for (int x = 0; x < width; x++) {
            // Destination channels B, G, R, A come from source channels 2, 1, 0, 3, each with its
            // bytes swapped.
            int[] order = { 2, 1, 0, 3 };
            for (int c = 0; c < 4; c++) {
                dst[8 * x + 2 * c] = src[8 * x + 2 * order[c] + 1];
                dst[8 * x + 2 * c + 1] = src[8 * x + 2 * order[c]];
            }
        }
    }
}
