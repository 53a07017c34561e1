package com.fenrevia.image.jpeg;

import com.fenrevia.image.Decoder;
import com.fenrevia.image.jpeg.data.Info;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Reads JPEG images through the JPEG reader of javax.imageio.
 */
public class JpegDecoder implements Decoder {

    /**
     * Replaced on every readAsUnconvertedBytes call; null until the first one.
     */
    private Info info;

    @Override
    public BufferedImage read(final byte[] data) throws IOException {
        // ImageIO.read returns null rather than throwing when no registered reader recognises the
        // data.
        final BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
        if (image == null) {
            throw new IOException("No JPEG reader accepts this data");
        }
        return image;
    }

    @Override
    public BufferedImage read(final File file) throws IOException {
        return read(Files.readAllBytes(file.toPath()));
    }

    /**
     * Decodes an image's samples without any colour conversion and records its markers in getInfo().
     *
     * @param data  JPEG data
     * @param image index of the image in the data
     * @return the samples, component after component for each pixel, one byte each
     * @throws IOException if the data cannot be decoded
     */
    public byte[] readAsUnconvertedBytes(final byte[] data, final int image) throws IOException {
        // Set before decoding, so it already describes this data if the decode below fails.
        info = readInfo(data);
        final Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
        if (!readers.hasNext()) {
            throw new IOException("No JPEG reader available");
        }
        final ImageReader reader = readers.next();
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            reader.setInput(iis);
            // readRaster gives the samples as stored, without colour conversion.
            final Raster raster = reader.readRaster(image, null);
            final int[] samples = raster.getPixels(raster.getMinX(), raster.getMinY(), raster.getWidth(), raster.getHeight(), (int[]) null);
            final byte[] bytes = new byte[samples.length];
            for (int i = 0; i < samples.length; i++) {
                // The cast keeps the low eight bits, so a sample of 255 becomes the byte -1.
                bytes[i] = (byte) samples[i];
            }
            return bytes;
        } finally {
            reader.dispose();
        }
    }

    /**
     * @return the markers read by the last readAsUnconvertedBytes call
     */
    public Info getInfo() {
        return info;
    }

    private static Info readInfo(final byte[] data) throws IOException {
        final Info result = new Info();
        // Starts after the two-byte SOI. Each segment is 0xFF, a marker byte and a big-endian
        // length that counts itself but not the marker.
        int p = 2;
        // Stops when fewer than four bytes remain for a marker and its length.
        while (p + 4 <= data.length) {
            if ((data[p] & 0xff) != 0xff) {
                throw new IOException("Invalid JPEG marker at " + p);
            }
            final int marker = data[p + 1] & 0xff;
            // e.g. bytes 0x00 0x11 give len 17.
            final int len = ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
            if (marker == 0xDA) { // start of scan: the frame markers are all read
                break;
            }
            // Frame headers are C0 to CF except C4, C8 and CC. After the length come precision
            // (1), height (2), width (2) and component count (1), hence offsets 5 to 9.
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                result.height = ((data[p + 5] & 0xff) << 8) | (data[p + 6] & 0xff);
                result.width = ((data[p + 7] & 0xff) << 8) | (data[p + 8] & 0xff);
                result.nComp = data[p + 9] & 0xff;
            } else if (marker == 0xEE && len >= 7 && new String(data, p + 4, 5, "ISO-8859-1").equals("Adobe")) {
                result.adobe = new byte[len - 2];
                System.arraycopy(data, p + 4, result.adobe, 0, len - 2);
            }
            // Skips the marker's two bytes plus its length; e.g. len 17 at p 2 moves p to 21.
            p += 2 + len;
        }
        return result;
    }
}
