/*
 * Checks the JPEG and TIFF decoders on images written by the platform's ImageIO writers and by the
 * library's own TIFF encoder. The checks cover format sniffing, header info, frame counts and
 * decoded pixel values. Every decoder call gets a new stream over the same bytes from stream(), so
 * no call depends on where an earlier call left the read position. The TIFF round trip also checks
 * that the Group 4 encoder turns down a colour image before writing anything.
 */
package com.ixleza.imaging.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

class JpegAndTiffDecoderTest {

    /**
     * Wraps the bytes in a memory-cached ImageIO stream that starts at offset 0, so each call can
     * read the data from the beginning.
     */
    private static ImageInputStream stream(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    @Test
    void readsAGrayJpeg() throws Exception {
        // A uniform gray of 120 comes through lossy JPEG coding almost unchanged, which is why the
        // pixel check below allows a difference of 2.
        BufferedImage gray = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 16; x++)
                gray.getRaster().setSample(x, y, 0, 120);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // ImageIO.write returns false when it has no writer for the format name, so this assert
        // makes sure there are JPEG bytes to decode.
        assertTrue(ImageIO.write(gray, "jpeg", bytes));

        JpegDecoder decoder = new JpegDecoder();
        assertTrue(decoder.isValidFormat(stream(bytes.toByteArray())));
        // These four bytes are the little-endian TIFF header, so a JPEG sniffer has to reject
        // them.
        assertFalse(decoder.isValidFormat(stream(new byte[] { 'I', 'I', 42, 0 })));
        ImageInfo info = decoder.getImageInfo(stream(bytes.toByteArray()));
        assertEquals(PixelFormat.PIXEL_8BPP_GRAYSCALE, info.getPixelFormat());
        assertEquals(16, info.getSize().width);
        AtalaImage image = decoder.read(stream(bytes.toByteArray()), null);
        assertEquals(8, image.getHeight());
        // The delta of 2 absorbs JPEG rounding around the stored level of 120.
        assertEquals(120, image.getPixelColor(5, 5).getR(), 2);
    }

    @Test
    void tiffPagesRoundTripThroughTheEncoder() throws Exception {
        // A width of 20 is not a multiple of 8, so each bilevel row ends in padding bits, and
        // column 17 falls in the third byte of the row.
        AtalaImage bilevel = new AtalaImage(20, 3, PixelFormat.PIXEL_1BPP_INDEXED);
        bilevel.setPixelColor(17, 2, new Color(255, 255, 255));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        TiffEncoder encoder = new TiffEncoder(TiffCompression.GROUP_4_FAX_ENCODING);
        encoder.save(out, bilevel, null);
        // Closing the cached output stream flushes it into the byte array before the decoder reads
        // it.
        out.close();

        TiffDecoder decoder = new TiffDecoder();
        assertTrue(decoder.isValidFormat(stream(bytes.toByteArray())));
        assertEquals(1, decoder.getFrameCount(stream(bytes.toByteArray())));
        AtalaImage back = decoder.read(stream(bytes.toByteArray()), 0, null);
        assertEquals(PixelFormat.PIXEL_1BPP_INDEXED, back.getPixelFormat());
        assertEquals(new Color(255, 255, 255), back.getPixelColor(17, 2));
        // The black neighbour at column 16 shows that the one-pixel white run was decoded at
        // exactly column 17 and not smeared.
        assertEquals(new Color(0, 0, 0), back.getPixelColor(16, 2));

        AtalaImage colour = new AtalaImage(4, 4, PixelFormat.PIXEL_24BPP_BGR, new Color(10, 20, 30));
        // The Group 4 fax encoder only takes bilevel data, so a 24-bit image is reported as
        // unsupported, and save throws CodecException for it.
        assertFalse(encoder.isPixelFormatSupported(colour.getPixelFormat()));
        assertThrows(CodecException.class, () -> encoder.save(new MemoryCacheImageOutputStream(new ByteArrayOutputStream()), colour, null));
    }

    @Test
    void readsTheFramesOfAMultipageTiff() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
        writer.setOutput(out);
        // ImageIO needs prepareWriteSequence, then one writeToSequence per page, then
        // endWriteSequence to produce a multipage file.
        writer.prepareWriteSequence(null);
        for (int page = 0; page < 3; page++) {
            // Page widths are 5, 6 and 7, so the width of 7 read back for frame 2 proves that the
            // right page was chosen.
            BufferedImage image = new BufferedImage(5 + page, 4, BufferedImage.TYPE_3BYTE_BGR);
            // Page 2 gets 0x102030 * 3 = 0x306090, so the colour read back also identifies the
            // page.
            image.setRGB(0, 0, 0x102030 * (page + 1));
            writer.writeToSequence(new IIOImage(image, null, null), null);
        }
        writer.endWriteSequence();
        out.close();

        TiffDecoder decoder = new TiffDecoder();
        assertEquals(3, decoder.getFrameCount(stream(bytes.toByteArray())));
        assertEquals(7, decoder.getImageInfo(stream(bytes.toByteArray()), 2).getSize().width);
        AtalaImage third = decoder.read(stream(bytes.toByteArray()), 2, null);
        // The decoded colour is opaque, so 0xff000000 is OR'd into the expected value to give it
        // full alpha.
        assertEquals(Color.FromARGB(0xff000000 | 0x306090), third.getPixelColor(0, 0));
    }
}
