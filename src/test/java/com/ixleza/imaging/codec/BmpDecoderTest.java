/*
 * Checks a bitmap decoder on a 24-bit file written by ImageIO and on 8-bit and 4-bit run-length
 * files built by hand, little-endian, in ByteBuffers. Palette entry i is blue 10 * i, so each
 * expected colour names the index that was read. Stored rows run bottom-up, so the first rows of
 * pixel data land at the largest y.
 */
package com.ixleza.imaging.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.junit.jupiter.api.Test;

class BmpDecoderTest {

    /**
     * Each check gets a new stream, so each decoder call starts at the first byte.
     */
    private static ImageInputStream stream(byte[] data) {
        return new MemoryCacheImageInputStream(new ByteArrayInputStream(data));
    }

    @Test
    void readsA24BitBitmapBottomUp() throws Exception {
        // Pixel (0, 1) is left unset, so it stays 0 and is expected to read back black.
        BufferedImage source = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        source.setRGB(0, 0, 0xff0000);
        source.setRGB(2, 1, 0x0000ff);
        source.setRGB(1, 0, 0x20c040);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(source, "bmp", bytes));

        BmpDecoder decoder = new BmpDecoder();
        assertTrue(decoder.isValidFormat(stream(bytes.toByteArray())));
        assertFalse(decoder.isValidFormat(stream(new byte[] { 'P', 'K', 3, 4 })));
        ImageInfo info = decoder.getImageInfo(stream(bytes.toByteArray()));
        assertEquals(PixelFormat.PIXEL_24BPP_BGR, info.getPixelFormat());
        assertEquals(3, info.getSize().width);

        // Red at (0, 0) and blue at (2, 1) show that the bottom-up rows come back in top-down
        // order.
        AtalaImage image = decoder.read(stream(bytes.toByteArray()), null);
        assertEquals(new Color(255, 0, 0), image.getPixelColor(0, 0));
        assertEquals(new Color(0x20, 0xc0, 0x40), image.getPixelColor(1, 0));
        assertEquals(new Color(0, 0, 255), image.getPixelColor(2, 1));
        assertEquals(new Color(0, 0, 0), image.getPixelColor(0, 1));
    }

    @Test
    void readsRunLengthEncoded8BitRows() throws Exception {
        // two rows of 4 pixels, stored bottom-up: row 1 = 2x index 1, 2x index 2; row 0 = 4x index 3
        byte[] pixels = { 2, 1, 2, 2, 0, 0, 4, 3, 0, 0, 0, 1 };
        // A 14-byte file header, a 40-byte info header and 256 four-byte palette entries come
        // first, then the pixel data, whose offset is the sum of the three.
        ByteBuffer b = ByteBuffer.allocate(14 + 40 + 4 * 256 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + 40 + 4 * 256);
        // Width 4, height 2, one plane, 8 bits, compression 1 (8-bit run-length), image size, 2835
        // pixels per metre each way, then 0 colours used and 0 important.
        b.putInt(40).putInt(4).putInt(2).putShort((short) 1).putShort((short) 8).putInt(1).putInt(pixels.length)
                .putInt(2835).putInt(2835).putInt(0).putInt(0);
        // Palette entries are stored blue, green, red, reserved, so entry i becomes Color(0, 0, 10
        // * i).
        for (int i = 0; i < 256; i++)
            b.put((byte) (10 * i)).put((byte) 0).put((byte) 0).put((byte) 0);
        b.put(pixels);

        AtalaImage image = new BmpDecoder().read(stream(b.array()), null);
        assertEquals(PixelFormat.PIXEL_8BPP_INDEXED, image.getPixelFormat());
        assertEquals(new Color(0, 0, 30), image.getPixelColor(3, 0));
        assertEquals(new Color(0, 0, 10), image.getPixelColor(1, 1));
        assertEquals(new Color(0, 0, 20), image.getPixelColor(2, 1));
        // 2835 pixels per metre times 0.0254 metres per inch is about 72.01 dots per inch.
        assertEquals(72.0, image.getResolution().toDotsPerInch().getX(), 0.1);
    }

    @Test
    void readsRunLengthEncoded4BitRows() throws Exception {
        // two rows of 4 pixels, stored bottom-up: row 1 = indexes 1,2,1,2 (one run of two nibbles); row 0 = 4x index 3
        byte[] pixels = { 4, 0x12, 0, 0, 4, 0x33, 0, 1 };
        ByteBuffer b = ByteBuffer.allocate(14 + 40 + 4 * 16 + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + 40 + 4 * 16);
        b.putInt(40).putInt(4).putInt(2).putShort((short) 1).putShort((short) 4).putInt(2).putInt(pixels.length)
                .putInt(2835).putInt(2835).putInt(16).putInt(0);
        for (int i = 0; i < 16; i++)
            b.put((byte) (10 * i)).put((byte) 0).put((byte) 0).put((byte) 0);
        b.put(pixels);

        // The run 4, 0x12 alternates the nibbles 1 and 2 over four pixels, so bottom row y 1 reads
        // 1, 2, 1, 2: x 2 is index 1 (blue 10) and x 3 is index 2 (blue 20).
        AtalaImage image = new BmpDecoder().read(stream(b.array()), null);
        assertEquals(PixelFormat.PIXEL_4BPP_INDEXED, image.getPixelFormat());
        assertEquals(new Color(0, 0, 30), image.getPixelColor(3, 0));
        assertEquals(new Color(0, 0, 10), image.getPixelColor(2, 1));
        assertEquals(new Color(0, 0, 20), image.getPixelColor(3, 1));
    }

    /**
     * Builds a 4-by-3 run-length bitmap whose palette of 1 << bits entries is all named as used;
     * compression 1 goes with 8 bits and 2 with 4.
     */
    private static byte[] runLengthBitmap(int bits, int compression, byte[] pixels) {
        // 4x3 pixels, palette entry i is blue 10 * i
        int colors = 1 << bits;
        ByteBuffer b = ByteBuffer.allocate(14 + 40 + 4 * colors + pixels.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(b.capacity()).putInt(0).putInt(14 + 40 + 4 * colors);
        b.putInt(40).putInt(4).putInt(3).putShort((short) 1).putShort((short) bits).putInt(compression).putInt(pixels.length)
                .putInt(2835).putInt(2835).putInt(colors).putInt(0);
        for (int i = 0; i < colors; i++)
            b.put((byte) (10 * i)).put((byte) 0).put((byte) 0).put((byte) 0);
        return b.put(pixels).array();
    }

    @Test
    void runLength8DeltaToTheNextRowMovesRightFromTheCurrentColumn() throws Exception {
        // bottom row: one pixel of index 1, then delta (1 right, 1 up) and one pixel of index 2
        byte[] pixels = { 1, 1, 0, 2, 1, 1, 1, 2, 0, 0, 4, 3, 0, 1 };
        // Trace: index 1 at (0, 2) leaves the cursor at x 1; delta 0, 2, 1, 1 moves it to x 2 one
        // row up, y 1; index 2 lands at (2, 1); end of line then fills y 0 with index 3. A delta
        // counted from column 0 would put index 2 at x 1 instead.
        AtalaImage image = new BmpDecoder().read(stream(runLengthBitmap(8, 1, pixels)), null);
        assertEquals(new Color(0, 0, 10), image.getPixelColor(0, 2));
        assertEquals(new Color(0, 0, 20), image.getPixelColor(2, 1));
        // The skipped pixel is expected black, which is also the colour of palette entry 0.
        assertEquals(new Color(0, 0, 0), image.getPixelColor(1, 1));
    }

    @Test
    void runLength4DeltaToTheNextRowMovesRightFromTheCurrentColumn() throws Exception {
        // bottom row: one pixel of index 1, then delta (1 right, 1 up) and one pixel of index 2
        byte[] pixels = { 1, 0x10, 0, 2, 1, 1, 1, 0x20, 0, 0, 4, 0x33, 0, 1 };
        // The same trace with nibbles: 0x10 and 0x20 each give one pixel from the high nibble.
        AtalaImage image = new BmpDecoder().read(stream(runLengthBitmap(4, 2, pixels)), null);
        assertEquals(new Color(0, 0, 10), image.getPixelColor(0, 2));
        assertEquals(new Color(0, 0, 20), image.getPixelColor(2, 1));
    }
}
