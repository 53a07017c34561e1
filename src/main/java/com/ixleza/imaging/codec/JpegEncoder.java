/*
 * save brings the image to 8-bit gray or 24-bit BGR, redraws it into an opaque BufferedImage and
 * hands that to the first Image I/O JPEG writer with default parameters, then disposes the writer
 * and any temporary copy. copyJpegWithNewMarkers walks the marker segments of existing JPEG data,
 * copying kept segments verbatim and passing the scan data through copyScan until EOI.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEvent;
import com.ixleza.imaging.ProgressEventHandler;

import java.io.IOException;
import java.util.Iterator;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images as baseline JPEG with the Java runtime's JPEG writer, and copies JPEG data with
 * only the markers a decoder needs.
 */
public class JpegEncoder extends ImageEncoder {

    public JpegEncoder() {
    }

    @Override
    public void save(ImageOutputStream stream, AtalaImage image, ProgressEventHandler progress) throws IOException {
        if (stream == null || image == null)
            throw new IllegalArgumentException();
        PixelFormat format = image.getPixelFormat();
        // Any format other than 8-bit gray or 24-bit BGR is converted to 24-bit BGR; that copy is
        // disposed in finally.
        AtalaImage source = format == PixelFormat.PIXEL_8BPP_GRAYSCALE || format == PixelFormat.PIXEL_24BPP_BGR ? image
                : image.getChangedPixelFormat(PixelFormat.PIXEL_24BPP_BGR);
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext())
            throw new CodecException("No JPEG writer");
        ImageWriter writer = writers.next();
        try {
            writer.setOutput(stream);
            java.awt.image.BufferedImage pixels = source.toBufferedImage();
            // The target type follows the original format, so only gray input stays gray; drawing
            // into an opaque type leaves no alpha channel for the writer.
            java.awt.image.BufferedImage opaque = new java.awt.image.BufferedImage(pixels.getWidth(), pixels.getHeight(),
                    format == PixelFormat.PIXEL_8BPP_GRAYSCALE ? java.awt.image.BufferedImage.TYPE_BYTE_GRAY
                            : java.awt.image.BufferedImage.TYPE_3BYTE_BGR);
            opaque.getGraphics().drawImage(pixels, 0, 0, null);
            writer.write(null, new IIOImage(opaque, null, null), null);
            if (progress != null)
                progress.reportProgress(new ProgressEvent(this, image.getHeight(), image.getHeight()));
        } finally {
            writer.dispose();
            // Only a converted copy is disposed; the caller's image is left intact.
            if (source != image)
                source.dispose();
        }
    }

    /**
     * Copies the JPEG image at the input's position to the output, leaving out comments and the
     * application segments other than JFIF (APP0) and Adobe (APP14), which tell how to read the colours.
     */
    public static void copyJpegWithNewMarkers(ImageInputStream input, ImageOutputStream output) throws IOException {
        if (input.read() != 0xff || input.read() != 0xd8)
            throw new CodecException("Not JPEG data");
        output.write(0xff);
        output.write(0xd8);
        int marker = nextMarker(input);
        while (marker >= 0) {
            if (marker == 0xd9) {
                output.write(0xff);
                output.write(0xd9);
                return;
            }
            // Big-endian length that counts its own two bytes: 0x00 0x10 is 16, so a 14-byte
            // payload follows; at end of data both reads give -1, the result is -1, and the check
            // below fails.
            int length = (input.read() << 8) | input.read();
            if (length < 2)
                throw new CodecException("Bad JPEG segment length");
            byte[] segment = new byte[length - 2];
            input.readFully(segment);
            // Drops COM (0xFE) and APP1 to APP15 except APP14; APP0 (0xE0) and all non-APP
            // segments are written back with their original length.
            boolean drop = marker == 0xfe || (marker >= 0xe1 && marker <= 0xef && marker != 0xee);
            if (!drop) {
                output.write(0xff);
                output.write(marker);
                output.write(length >> 8);
                output.write(length);
                output.write(segment);
            }
            // After SOS the scan data has no length field, so copyScan copies it and returns the
            // marker that ends it.
            marker = marker == 0xda ? copyScan(input, output) : nextMarker(input);
        }
        throw new CodecException("JPEG data ends early");
    }

    private static int nextMarker(ImageInputStream input) throws IOException {
        // Expects 0xFF, skips fill bytes of 0xFF and returns the first other byte; a first byte
        // that is not 0xFF, or end of data, gives -1, which ends the loop with the early-end
        // error.
        int b = input.read();
        while (b == 0xff) {
            b = input.read();
            if (b != 0xff)
                return b;
        }
        return -1;
    }

    /** Copies entropy-coded data (with its stuffed bytes and restart markers); gives the marker after it. */
    private static int copyScan(ImageInputStream input, ImageOutputStream output) throws IOException {
        int b;
        while ((b = input.read()) >= 0) {
            if (b != 0xff) {
                output.write(b);
                continue;
            }
            // Repeated 0xFF fill bytes collapse; 0xFF00 stuffing and RST0 to RST7 stay inside the
            // scan, while any other code is returned unwritten for the caller to handle.
            int next = input.read();
            while (next == 0xff)
                next = input.read();
            if (next == 0 || (next >= 0xd0 && next <= 0xd7)) {
                output.write(0xff);
                output.write(next);
            } else {
                return next;
            }
        }
        return -1;
    }
}
