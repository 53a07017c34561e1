/*
 * Turns an image into PNG data. save maps the pixel format to a PNG colour type and bit depth. It
 * converts each scanline into PNG sample order with packRow, puts a zero filter byte in front of
 * it and deflates it into an in-memory buffer. After all rows are compressed, the header, the
 * palette from paletteBytes (for indexed images) and the data go to PngStream in one call. CMYK
 * input is first converted to 24-bit BGR and saved through the same path.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.codec.png.ColorType;
import com.ixleza.imaging.codec.png.PngHeader;
import com.ixleza.imaging.codec.png.PngStream;
import com.ixleza.imaging.memory.PixelAccessor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images as PNG: indexed images with their palette, gray, gray with alpha, RGB and RGBA at
 * 8 or 16 bits per sample; CMYK images are written as RGB. Rows are stored unfiltered and deflated.
 */
public class PngEncoder extends ImageEncoder {

    public PngEncoder() {
    }

    @Override
    public void save(ImageOutputStream stream, AtalaImage image, ProgressEventHandler progress) throws IOException {
        if (stream == null || image == null)
            throw new IllegalArgumentException();
        // The converted copy belongs to this call, so it is disposed even when the nested save
        // fails. The recursion ends because the copy is 24-bit BGR.
        if (image.getPixelFormat() == PixelFormat.PIXEL_32BPP_CMYK) {
            AtalaImage rgb = image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
            try {
                save(stream, rgb, progress);
            } finally {
                rgb.dispose();
            }
            return;
        }
        PixelFormat format = image.getPixelFormat();
        ColorType colorType;
        // Eight bits per sample unless a case below sets 1, 4 or 16; unlisted formats are refused.
        int bitDepth = 8;
        switch (format) {
        case PIXEL_1BPP_INDEXED:
            colorType = ColorType.PALETTED;
            bitDepth = 1;
            break;
        case PIXEL_4BPP_INDEXED:
            colorType = ColorType.PALETTED;
            bitDepth = 4;
            break;
        case PIXEL_8BPP_INDEXED:
            colorType = ColorType.PALETTED;
            break;
        case PIXEL_8BPP_GRAYSCALE:
            colorType = ColorType.GRAY;
            break;
        case PIXEL_16BPP_GRAYSCALE:
            colorType = ColorType.GRAY;
            bitDepth = 16;
            break;
        case PIXEL_16BPP_GRAYSCALE_ALPHA:
            colorType = ColorType.GRAY_ALPHA;
            break;
        case PIXEL_24BPP_BGR:
        case PIXEL_32BPP_BGR:
            colorType = ColorType.RGB;
            break;
        case PIXEL_32BPP_BGRA:
            colorType = ColorType.RGBA;
            break;
        case PIXEL_48BPP_BGR:
            colorType = ColorType.RGB;
            bitDepth = 16;
            break;
        case PIXEL_64BPP_BGRA:
            colorType = ColorType.RGBA;
            bitDepth = 16;
            break;
        default:
            throw new CodecException("PNG cannot hold " + format);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        // Bytes per PNG row, rounded up to whole bytes. For example, a 1-bit row with one channel
        // and width 10 needs (10 + 7) / 8 = 2 bytes.
        int rowBytes = (width * bitDepth * colorType.getChannels() + 7) / 8;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(data);
        PixelAccessor accessor = image.getPixelMemory().acquirePixelAccessor();
        try {
            byte[] in = new byte[accessor.getRowStride()];
            byte[] out = new byte[rowBytes];
            for (int y = 0; y < height; y++) {
                accessor.getReadOnlyScanline(y, in);
                packRow(format, in, out, width);
                // Filter type 0 (None) goes in front of each row as PNG requires, since rows are
                // stored unfiltered.
                deflater.write(0);
                deflater.write(out);
                if (progress != null)
                    progress.reportProgress(new ProgressEvent(this, y + 1, height));
            }
        } finally {
            accessor.release();
        }
        // Closing finishes the deflate stream, so the buffer read below holds the complete
        // compressed data.
        deflater.close();
        // The palette is cut to what the bit depth can index, so a 4-bit image writes at most 16
        // entries.
        byte[] plte = colorType == ColorType.PALETTED ? paletteBytes(image.getPalette(), 1 << bitDepth) : null;
        PngStream.write(stream, new PngHeader(width, height, bitDepth, colorType), plte, null, data.toByteArray());
    }

    private static byte[] paletteBytes(Palette palette, int size) {
        // Fewer entries are written when the palette is smaller than size. Each entry takes three
        // bytes in R, G, B order.
        int n = Math.min(size, palette.size());
        byte[] plte = new byte[3 * n];
        for (int i = 0; i < n; i++) {
            Color c = palette.getEntry(i);
            plte[3 * i] = (byte) c.getR();
            plte[3 * i + 1] = (byte) c.getG();
            plte[3 * i + 2] = (byte) c.getB();
        }
        return plte;
    }

    /** One image row in PNG sample order: RGB instead of BGR, 16-bit samples big-endian. */
    private static void packRow(PixelFormat format, byte[] in, byte[] out, int width) {
        switch (format) {
        case PIXEL_24BPP_BGR:
        case PIXEL_32BPP_BGR: {
            // Pixels are 3 bytes apart in 24-bit BGR and 4 in 32-bit BGR, so the fourth byte of a
            // 32-bit pixel is dropped.
            int step = format == PixelFormat.PIXEL_24BPP_BGR ? 3 : 4;
            for (int x = 0; x < width; x++) {
                out[3 * x] = in[step * x + 2];
                out[3 * x + 1] = in[step * x + 1];
                out[3 * x + 2] = in[step * x];
            }
            break;
        }
        case PIXEL_32BPP_BGRA:
            for (int x = 0; x < width; x++) {
                out[4 * x] = in[4 * x + 2];
                out[4 * x + 1] = in[4 * x + 1];
                out[4 * x + 2] = in[4 * x];
                out[4 * x + 3] = in[4 * x + 3];
            }
            break;
        case PIXEL_16BPP_GRAYSCALE:
        case PIXEL_48BPP_BGR:
        case PIXEL_64BPP_BGRA: {
            // The two bytes of each sample are swapped. Colour channels are reversed, while gray
            // and alpha (c == 3) keep their place. For 48-bit BGR at x = 1, c = 0, from is 2, so
            // out[6] = in[11] and out[7] = in[10].
            int channels = format == PixelFormat.PIXEL_16BPP_GRAYSCALE ? 1 : format == PixelFormat.PIXEL_48BPP_BGR ? 3 : 4;
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < channels; c++) {
                    int from = channels == 1 || c == 3 ? c : 2 - c;
                    out[2 * (channels * x + c)] = in[2 * (channels * x + from) + 1];
                    out[2 * (channels * x + c) + 1] = in[2 * (channels * x + from)];
                }
            }
            break;
        }
        default:
            // Indexed, 8-bit gray and gray-alpha rows are copied as they are, rowBytes bytes each.
            System.arraycopy(in, 0, out, 0, out.length);
            break;
        }
    }
}
