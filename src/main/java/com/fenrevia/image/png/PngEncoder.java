package com.fenrevia.image.png;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.options.EncoderOptions;
import com.fenrevia.image.png.options.PngCompressionFormat;
import com.fenrevia.image.png.options.PngEncoderOptions;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Writes PNG images through the PNG writer of javax.imageio; QUANTISED8BIT reduces the image to
 * an 8-bit palette first.
 */
public class PngEncoder implements Encoder {

    private PngEncoderOptions pngEncoderOptions = new PngEncoderOptions();

    public PngEncoder() {
        // default options
    }

    /**
     * The options must be a PngEncoderOptions, or the cast throws ClassCastException. null keeps
     * the defaults.
     */
    public PngEncoder(final EncoderOptions options) {
        if (options != null) {
            this.pngEncoderOptions = (PngEncoderOptions) options;
        }
    }

    public PngEncoderOptions getEncoderOptions() {
        return pngEncoderOptions;
    }

    /**
     * @param compressed true to quantise the image to an 8-bit palette
     * @deprecated use the PngEncoderOptions compression format instead
     */
    @Deprecated
    public void setCompressed(final boolean compressed) {
        pngEncoderOptions.setCompressionFormat(compressed ? PngCompressionFormat.QUANTISED8BIT : PngCompressionFormat.NONE);
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        final BufferedImage toWrite = pngEncoderOptions.getCompressionFormat() == PngCompressionFormat.QUANTISED8BIT ? quantise(image) : image;
        // ImageIO.write returns false, not an exception, when no writer suits the image.
        if (!ImageIO.write(toWrite, "png", outputStream)) {
            throw new IOException("No PNG writer available");
        }
    }

    /**
     * An image of at most 256 colours (alpha included) keeps them exactly in its palette; any other
     * is mapped onto the standard 8-bit palette.
     */
    private static BufferedImage quantise(final BufferedImage image) {
        final int w = image.getWidth();
        final int h = image.getHeight();
        // Pixels come in row order, index y * w + x. This matches the one-byte-per-pixel buffer
        // filled below.
        final int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
        final Map<Integer, Integer> palette = new LinkedHashMap<>();
        for (final int c : argb) {
            // putIfAbsent returns null only for a new colour, which takes the next index. The
            // 257th distinct colour ends the scan.
            if (palette.putIfAbsent(c, palette.size()) == null && palette.size() > 256) {
                final BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED);
                // Drawing into a default TYPE_BYTE_INDEXED image maps every colour onto its
                // built-in palette.
                indexed.createGraphics().drawImage(image, 0, 0, null);
                return indexed;
            }
        }
        final int[] colors = new int[palette.size()];
        // LinkedHashMap keeps first-seen order, and indices 0..n-1 fill the array with no gaps.
        palette.forEach((c, i) -> colors[i] = c);
        // hasAlpha true keeps each colour's alpha in the palette, and -1 means no transparent
        // index. At most 256 entries reach here.
        final IndexColorModel icm = new IndexColorModel(8, colors.length, colors, 0, true, -1, DataBuffer.TYPE_BYTE);
        final BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
        final byte[] pixels = ((DataBufferByte) indexed.getRaster().getDataBuffer()).getData();
        for (int i = 0; i < argb.length; i++) {
            // An index of 200 is stored as byte -56, which reads back as 200 unsigned.
            pixels[i] = (byte) (int) palette.get(argb[i]);
        }
        return indexed;
    }
}
