/*
 * Checks ImageTypeFinder.getImageType on byte arrays built in memory: single images written by
 * ImageIO in five formats, a hand-made EMF header with and without its signature, and two-frame
 * GIF sequences. Each test compares only the returned ImageFormat constant, so no pixels are
 * decoded.
 */
package com.fenrevia.image;

import org.junit.jupiter.api.Test;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ImageTypeFinderTest {

    /**
     * Writes a black 4x4 RGB image in the named format. ImageIO.write returns false and writes
     * nothing when it has no writer for the name, which would leave the array empty, so every
     * format used here needs a writer on the platform.
     */
    private static byte[] encode(final String format) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    @Test
    void detectsFormatsFromTheirSignatures() throws IOException {
        assertEquals(ImageFormat.PNG_IMAGE, ImageTypeFinder.getImageType(encode("png")));
        assertEquals(ImageFormat.JPEG_IMAGE, ImageTypeFinder.getImageType(encode("jpeg")));
        assertEquals(ImageFormat.GIF_IMAGE, ImageTypeFinder.getImageType(encode("gif")));
        assertEquals(ImageFormat.BMP_IMAGE, ImageTypeFinder.getImageType(encode("bmp")));
        assertEquals(ImageFormat.TIFF_IMAGE, ImageTypeFinder.getImageType(encode("tiff")));
    }

    @Test
    void emfNeedsItsSignatureNotOnlyAFirstRecordOfOne() {
        final byte[] notEmf = new byte[64];
        notEmf[0] = 1; // first little-endian int is 1, but no " EMF" signature
        assertEquals(ImageFormat.UNSUPPORTED_IMAGE, ImageTypeFinder.getImageType(notEmf));

        // The clone keeps byte 0 as 1 and adds only the four signature bytes at offsets 40 to 43,
        // so the two arrays differ in the signature alone.
        final byte[] emf = notEmf.clone();
        emf[40] = ' ';
        emf[41] = 'E';
        emf[42] = 'M';
        emf[43] = 'F';
        assertEquals(ImageFormat.EMF_IMAGE, ImageTypeFinder.getImageType(emf));
    }

    @Test
    void gifWithTwoFramesIsAnimated() throws IOException {
        // setOutput must come before prepareWriteSequence, and endWriteSequence must run before
        // the stream closes; out is read only after the try block has closed it. Frame 0 sets
        // pixel (0,0) and frame 1 sets (1,1), so the two frames differ.
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                final BufferedImage frame = new BufferedImage(10, 6, BufferedImage.TYPE_BYTE_INDEXED);
                frame.setRGB(i, i, 0xffffffff);
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        assertEquals(ImageFormat.ANIMATED_GIF, ImageTypeFinder.getImageType(out.toByteArray()));
    }

    @Test
    void gifWithTwoFramesAndAGlobalGreyPaletteIsAnimated() throws IOException {
        // Both frames share a two-entry grey IndexColorModel. 0xff3b3b3b matches entry 1 exactly,
        // so setRGB stores index 1, and the frames differ only in which diagonal pixel is grey.
        final byte[] grey = {0, 59}; // black and a dark grey, 0x3b3b3b
        final IndexColorModel palette = new IndexColorModel(1, 2, grey, grey, grey);
        final ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (int i = 0; i < 2; i++) {
                final BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_BINARY, palette);
                frame.setRGB(i, i, 0xff3b3b3b);
                writer.writeToSequence(new IIOImage(frame, null, null), null);
            }
            writer.endWriteSequence();
        }
        assertEquals(ImageFormat.ANIMATED_GIF, ImageTypeFinder.getImageType(out.toByteArray()));
    }
}
