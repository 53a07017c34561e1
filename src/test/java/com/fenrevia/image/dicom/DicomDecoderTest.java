/*
 * Builds DICOM byte streams by hand in explicit little-endian element form and reads them with
 * DicomDecoder. The inputs cover uncompressed 8- and 16-bit pixel data, MONOCHROME1 inversion, an
 * OD element to skip, and encapsulated frames holding baseline JPEG, JPEG 2000 or a hand-coded
 * lossless JPEG. Each test calls header first, appends elements and items to the dicom buffer,
 * then parses the whole array. JUnit's default per-method lifecycle gives each test a fresh, empty
 * buffer.
 */
package com.fenrevia.image.dicom;

import com.fenrevia.image.jpeg2000.Jpeg2000Encoder;
import com.fenrevia.image.jpeg2000.options.Jpeg2000EncoderOptions;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DicomDecoderTest {

    private final ByteArrayOutputStream dicom = new ByteArrayOutputStream();

    private void element(final int group, final int element, final String vr, final byte[] value) {
        // OB and OD take a 12-byte form: 2-byte group, 2-byte element, the two VR characters, two
        // zero bytes and a 4-byte length. Other VRs take 8 bytes with a 2-byte length. The VR must
        // be two ASCII characters to fit the buffer, and short forms need a non-null value.
        final boolean longForm = "OB".equals(vr) || "OD".equals(vr);
        final ByteBuffer b = ByteBuffer.allocate(longForm ? 12 : 8).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) group).putShort((short) element).put(vr.getBytes(StandardCharsets.US_ASCII));
        if (longForm) {
            // A null value writes length -1 (0xFFFFFFFF) and no bytes; the tests use this form
            // just before a run of items.
            b.putShort((short) 0).putInt(value == null ? -1 : value.length);
        } else {
            b.putShort((short) value.length);
        }
        dicom.write(b.array(), 0, b.capacity());
        if (value != null) {
            dicom.write(value, 0, value.length);
        }
    }

    private void item(final int tag, final byte[] value) {
        final ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
        // Items carry group 0xFFFE and a 4-byte length. The tests use 0xE000 for each fragment and
        // 0xE0DD with an empty value to end the run.
        b.putShort((short) 0xFFFE).putShort((short) tag).putInt(value.length);
        dicom.write(b.array(), 0, 8);
        dicom.write(value, 0, value.length);
    }

    private static byte[] us(final int v) {
        // Little-endian unsigned short: us(0x1234) gives {0x34, 0x12}, and values above 0xFFFF
        // lose their high bits.
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    private void header(final String syntax, final String photometric, final int rows, final int columns) {
        header(syntax, photometric, rows, columns, 8);
    }

    private void header(final String syntax, final String photometric, final int rows, final int columns, final int bits) {
        // Writes a 128-byte zero preamble and the DICM marker, then the syntax UID, photometric
        // interpretation, rows, columns and bits per sample.
        dicom.write(new byte[128], 0, 128);
        dicom.write(new byte[]{'D', 'I', 'C', 'M'}, 0, 4);
        element(0x0002, 0x0010, "UI", syntax.getBytes(StandardCharsets.US_ASCII));
        element(0x0028, 0x0004, "CS", photometric.getBytes(StandardCharsets.US_ASCII));
        element(0x0028, 0x0010, "US", us(rows));
        element(0x0028, 0x0011, "US", us(columns));
        element(0x0028, 0x0100, "US", us(bits));
    }

    private static byte[] jpeg(final int gray) throws IOException {
        final BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
        img.getRaster().setSamples(0, 0, 8, 8, 0, new int[64]);
        for (int i = 0; i < 64; i++) {
            img.getRaster().setSample(i % 8, i / 8, 0, gray);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG is lossy, so the frame tests compare samples with a tolerance of 2.
        ImageIO.write(img, "jpeg", out);
        return out.toByteArray();
    }

    @Test
    void readsEachFrameOfAnEncapsulatedJpegFile() throws Exception {
        header("1.2.840.10008.1.2.4.50", "MONOCHROME2", 8, 8);
        element(0x7FE0, 0x0010, "OB", null);
        item(0xE000, new byte[0]); // empty offset table
        item(0xE000, jpeg(40));
        item(0xE000, jpeg(200));
        item(0xE0DD, new byte[0]);
        final byte[] data = dicom.toByteArray();
        final DicomDecoder decoder = new DicomDecoder();

        // Three items come before the delimiter, but the count is 2 because the empty first item
        // is not a frame. read() without an index returns the first frame, whose value is 40.
        assertEquals(2, decoder.getImageCount(data));
        assertEquals(40, decoder.readImageAt(0, data).getRaster().getSample(3, 3, 0), 2);
        assertEquals(200, decoder.readImageAt(1, data).getRaster().getSample(3, 3, 0), 2);
        assertEquals(40, decoder.read(data).getRaster().getSample(3, 3, 0), 2);
    }

    @Test
    void invertsUncompressedMonochrome1() throws Exception {
        header("1.2.840.10008.1.2.1", "MONOCHROME1", 1, 2);
        element(0x7FE0, 0x0010, "OB", new byte[]{0, (byte) 200});

        final BufferedImage img = new DicomDecoder().read(dicom.toByteArray());

        // MONOCHROME1 is read as 255 - v, so 0 becomes 255 and 200 becomes 55.
        assertEquals(255, img.getRaster().getSample(0, 0, 0));
        assertEquals(55, img.getRaster().getSample(1, 0, 0));
    }

    @Test
    void skipsAnElementOfDoubles() throws Exception {
        header("1.2.840.10008.1.2.1", "MONOCHROME2", 1, 2);
        // OD uses the 12-byte form with a 4-byte length of 16. The decoder has to skip those bytes
        // for the pixel values 10 and 200 to come out unchanged.
        element(0x0029, 0x1010, "OD", new byte[16]); // a private element holding two doubles
        element(0x7FE0, 0x0010, "OB", new byte[]{10, (byte) 200});

        final BufferedImage img = new DicomDecoder().read(dicom.toByteArray());

        assertEquals(10, img.getRaster().getSample(0, 0, 0));
        assertEquals(200, img.getRaster().getSample(1, 0, 0));
    }

    @Test
    void readsAJpeg2000Frame() throws Exception {
        final BufferedImage gray = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < 256; i++) {
            // The sample at (x, y) is 16y + x, so (7,5) must read 87. The assertion has no
            // tolerance, so it needs quality 100 to return the exact sample.
            gray.getRaster().setSample(i % 16, i / 16, 0, i);
        }
        final Jpeg2000EncoderOptions options = new Jpeg2000EncoderOptions();
        options.setQuality(100);
        final ByteArrayOutputStream j2k = new ByteArrayOutputStream();
        new Jpeg2000Encoder(options).write(gray, j2k);
        header("1.2.840.10008.1.2.4.90", "MONOCHROME2", 16, 16);
        element(0x7FE0, 0x0010, "OB", null);
        item(0xE000, new byte[0]);
        item(0xE000, j2k.toByteArray());
        item(0xE0DD, new byte[0]);

        final BufferedImage img = new DicomDecoder().read(dicom.toByteArray());

        assertEquals(16 * 5 + 7, img.getRaster().getSample(7, 5, 0));
    }

    @Test
    void readsSixteenBitSamplesLittleEndian() throws Exception {
        header("1.2.840.10008.1.2.1", "MONOCHROME2", 1, 2, 16);
        // The two bytes 0x34, 0x12 read as 0x1234, and 0xff, 0xff read as 0xffff, which shows the
        // raster keeps the full 16-bit range.
        element(0x7FE0, 0x0010, "OB", new byte[]{0x34, 0x12, (byte) 0xff, (byte) 0xff});

        final BufferedImage img = new DicomDecoder().read(dicom.toByteArray());

        assertEquals(0x1234, img.getRaster().getSample(0, 0, 0));
        assertEquals(0xffff, img.getRaster().getSample(1, 0, 0));
    }

    /** A lossless (SOF3) 8-bit gray JPEG, predictor 1, every difference category coded in 4 bits. */
    private static byte[] losslessJpeg(final int[][] samples) {
        final int h = samples.length;
        final int w = samples[0].length;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Height and width each go in the low byte of a two-byte field, because out.write keeps
        // only the low 8 bits, so this helper handles sizes below 256.
        final int[] header = {0xFF, 0xD8, 0xFF, 0xC3, 0, 11, 8, 0, h, 0, w, 1, 1, 0x11, 0,
                0xFF, 0xC4, 0, 28, 0x00, 0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8,
                0xFF, 0xDA, 0, 8, 1, 1, 0x00, 1, 0, 0};
        for (final int b : header) {
            out.write(b);
        }
        long bits = 0;
        int nBits = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The prediction is 128 for the first sample, the sample above for the rest of
                // column 0, and otherwise the left neighbour. For samples[0][0] = 10 the
                // difference is -118.
                final int pred = x == 0 ? (y == 0 ? 128 : samples[y - 1][0]) : samples[y][x - 1];
                final int diff = samples[y][x] - pred;
                // The category is the bit length of |diff|: 118 needs 7 bits, so ssss = 7. With
                // samples from 0 to 255 it never exceeds 8.
                final int ssss = diff == 0 ? 0 : 32 - Integer.numberOfLeadingZeros(Math.abs(diff));
                // The category value itself is written as its 4-bit code.
                bits = bits << 4 | ssss;
                nBits += 4;
                // A negative difference is stored as diff - 1 masked to ssss bits, so -118 gives
                // -119 & 0x7F = 9. Only the low nBits of bits are live (at most 19), so bits
                // already written can fall off the top of the long without harm.
                bits = bits << ssss | ((diff < 0 ? diff - 1 : diff) & ((1 << ssss) - 1));
                nBits += ssss;
                while (nBits >= 8) {
                    final int b = (int) (bits >> (nBits - 8)) & 0xff;
                    out.write(b);
                    // A 0xFF data byte is followed by 0, the JPEG byte stuffing that keeps the
                    // decoder from reading it as a marker.
                    if (b == 0xff) {
                        out.write(0);
                    }
                    nBits -= 8;
                }
            }
        }
        if (nBits > 0) {
            // The last partial byte is padded with 1 bits: with 3 bits left it is shifted 5 places
            // and ORed with 0x1F.
            out.write((int) ((bits << (8 - nBits)) | ((1 << (8 - nBits)) - 1)) & 0xff);
        }
        out.write(0xFF);
        out.write(0xD9);
        return out.toByteArray();
    }

    @Test
    void readsALosslessJpegFrame() throws Exception {
        // The samples include 0, 255 and large jumps; for example, 255 under 10 is a difference of
        // 245, in category 8. Every sample must come back exactly.
        final int[][] samples = {{10, 200, 30, 0}, {255, 1, 128, 64}, {7, 7, 90, 250}};
        header("1.2.840.10008.1.2.4.70", "MONOCHROME2", 3, 4);
        element(0x7FE0, 0x0010, "OB", null);
        item(0xE000, new byte[0]);
        item(0xE000, losslessJpeg(samples));
        item(0xE0DD, new byte[0]);

        final BufferedImage img = new DicomDecoder().read(dicom.toByteArray());

        for (int y = 0; y < 3; y++) {
            for (int x = 0; x < 4; x++) {
                assertEquals(samples[y][x], img.getRaster().getSample(x, y, 0), "sample " + x + "," + y);
            }
        }
    }
}
