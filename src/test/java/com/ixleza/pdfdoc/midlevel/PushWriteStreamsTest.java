/*
 * Runs the push encoders over data fed in 7-byte pieces and decodes the output with separate
 * decoders: the JDK inflater for Flate, ImageIO for DCT (JPEG), and the PDFBox CCITT fax filter
 * for Group 4. Each test compares the decoded result with the input.
 */
package com.ixleza.pdfdoc.midlevel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.junit.jupiter.api.Test;

/** The push encoders (used by the bridge's image compressor) write data that decodes back. */
class PushWriteStreamsTest {

    /**
     * The encoder is used in the order wrap, begin, push and end. Pushing 7 bytes at a time makes
     * it carry part of the input over between calls. Closing the cache stream at the end of the
     * try block flushes its bytes into bos before they are read.
     */
    private static byte[] run(PushStream encoder, byte[] data) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bos)) {
            encoder.wrap(new ImageOutputStreamAdapter(out));
            encoder.begin();
            for (int i = 0; i < data.length; i += 7)
                encoder.push(data, i, Math.min(7, data.length - i));
            encoder.end();
        }
        return bos.toByteArray();
    }

    @Test
    void flateAndUncompressedRoundTrip() throws Exception {
        // The data is 5000 bytes of a repeating 0 to 12 pattern. The uncompressed output must
        // equal it, and the Flate output must inflate back to it byte for byte.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i % 13);
        assertArrayEquals(data, run(new UncompressedWriteStream(), data));
        // InflaterInputStream expects a zlib header, so the Flate output must be in zlib form.
        byte[] z = run(new FlateWriteStream(), data);
        try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(z))) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    void dctWritesJpegOfTheGivenSize() throws Exception {
        MLPushWriteStreamDCT dct = new MLPushWriteStreamDCT();
        dct.setChannelsPerPixel(3);
        dct.setWidth(20);
        dct.setHeight(10);
        dct.setQuality(90);
        // The pixels are interleaved RGB at 3 bytes each, 600 bytes in all, with only the red byte
        // set.
        byte[] rgb = new byte[20 * 10 * 3];
        for (int i = 0; i < rgb.length; i += 3)
            rgb[i] = (byte) 255; // red
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(run(dct, rgb)));
        assertEquals(20, img.getWidth());
        assertEquals(10, img.getHeight());
        int p = img.getRGB(5, 5);
        // JPEG is lossy, so the check is only that an inner pixel stays strongly red: red above
        // 200 and blue below 60.
        assertEquals(true, ((p >> 16) & 0xff) > 200 && (p & 0xff) < 60, Integer.toHexString(p));
    }

    @Test
    void ccittGroup4DecodesToTheSameBits() throws Exception {
        // 40 pixels at 1 bit each fill exactly 5 bytes per row, so there are no padding bits.
        int w = 40, h = 12, rowBytes = 5;
        byte[] bits = new byte[rowBytes * h];
        // In this data a set bit is white, so 0xff makes a row all white.
        java.util.Arrays.fill(bits, (byte) 0xff); // white
        for (int y = 2; y < 9; y++)
            bits[y * rowBytes + 1] = 0x0f; // black run in each row
        CcittWriteStream ccitt = new CcittWriteStream();
        ccitt.setWidth(w);
        ccitt.setHeight(h);
        byte[] g4 = run(ccitt, bits);

        try (PDDocument doc = new PDDocument()) {
            org.apache.pdfbox.cos.COSStream cs = doc.getDocument().createCOSStream();
            try (java.io.OutputStream raw = cs.createRawOutputStream()) {
                raw.write(g4);
            }
            cs.setItem(COSName.FILTER, COSName.CCITTFAX_DECODE);
            PDStream s = new PDStream(cs);
            COSDictionary parms = new COSDictionary();
            // K is taken from the encoder so the decoder uses the same coding scheme. COLUMNS and
            // ROWS give the 40 by 12 size.
            parms.setInt(COSName.K, ccitt.getK());
            parms.setInt(COSName.COLUMNS, w);
            parms.setInt(COSName.ROWS, h);
            s.getCOSObject().setItem(COSName.DECODE_PARMS, parms);
            PDImageXObject x = new PDImageXObject(s, null);
            x.setWidth(w);
            x.setHeight(h);
            x.setBitsPerComponent(1);
            x.setColorSpace(PDDeviceGray.INSTANCE);
            BufferedImage img = x.getImage();
            for (int y = 0; y < h; y++)
                for (int px = 0; px < w; px++) {
                    // Pixel px of row y is bit 7 - px%8 of byte px/8, and a 0 bit means black. The
                    // decoded gray value must be below 128 exactly where the source pixel is
                    // black.
                    boolean black = ((bits[y * rowBytes + px / 8] >> (7 - px % 8)) & 1) == 0;
                    assertEquals(black, (img.getRGB(px, y) & 0xff) < 128, "pixel " + px + "," + y);
                }
        }
    }
}
