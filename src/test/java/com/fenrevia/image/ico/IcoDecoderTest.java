/*
 * Builds single-image ICO files by hand, each with a 6-byte header, one 16-byte directory entry
 * and the image data at offset 22. It checks what IcoDecoder returns for 24-, 8- and 32-bit bitmap
 * images and for an embedded PNG.
 */
package com.fenrevia.image.ico;

import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IcoDecoderTest {

    @Test
    void readsABitmapIcon() throws Exception {
        // 2x2, 24 bits: BITMAPINFOHEADER with the doubled height, XOR rows bottom-up, then the AND mask
        final ByteBuffer dib = ByteBuffer.allocate(40 + 16 + 8).order(ByteOrder.LITTLE_ENDIAN);
        // Each row of 2 pixels at 3 bytes is padded to 8 bytes, and the 8 mask bytes after the
        // rows stay zero.
        dib.putInt(40).putInt(2).putInt(4).putShort((short) 1).putShort((short) 24).putInt(0).putInt(0)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        dib.put(new byte[]{(byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0}); // bottom row: blue, green (BGR)
        dib.put(new byte[]{0, 0, (byte) 255, (byte) 255, (byte) 255, (byte) 255, 0, 0}); // top row: red, white
        final ByteBuffer ico = ByteBuffer.allocate(6 + 16 + dib.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The header is reserved 0, type 1 and one image. The entry holds width, height, colour
        // count, reserved, planes, bits, data size and the offset 22 = 6 + 16, where dib begins.
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        ico.put((byte) 2).put((byte) 2).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 24)
                .putInt(dib.capacity()).putInt(22);
        ico.put(dib.array());

        final BufferedImage img = new IcoDecoder().read(ico.array());

        assertEquals(2, img.getWidth());
        assertEquals(2, img.getHeight());
        // Because rows are stored bottom-up, the second row written is y = 0: red and white on
        // top, blue and green below.
        assertEquals(0xff0000, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(1, 0) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(0, 1) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void readsAPngIcon() throws Exception {
        final BufferedImage src = new BufferedImage(3, 3, BufferedImage.TYPE_INT_ARGB);
        src.setRGB(1, 2, 0x80123456);
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(src, "png", png);
        final ByteBuffer ico = ByteBuffer.allocate(6 + 16 + png.size()).order(ByteOrder.LITTLE_ENDIAN);
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        ico.put((byte) 3).put((byte) 3).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32)
                .putInt(png.size()).putInt(22);
        ico.put(png.toByteArray());

        final BufferedImage img = new IcoDecoder().read(ico.array());

        // The PNG is embedded whole and the full ARGB value is compared, so its half alpha of 0x80
        // must survive.
        assertEquals(0x80123456, img.getRGB(1, 2));
    }

    @Test
    void readsAPalettedBitmapIcon() throws Exception {
        // 2x2, 8 bits: BITMAPINFOHEADER, 256-colour palette, XOR rows bottom-up (padded to 4 bytes), AND mask
        final ByteBuffer dib = ByteBuffer.allocate(40 + 1024 + 8 + 8).order(ByteOrder.LITTLE_ENDIAN);
        dib.putInt(40).putInt(2).putInt(4).putShort((short) 1).putShort((short) 8).putInt(0).putInt(0)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        // Palette entries are written as little-endian ints, so 0xff0000 lands as bytes 00 00 ff
        // 00 in blue, green, red, unused order. That makes index 0 red, 1 green, 2 blue and 3
        // white, and position skips the remaining 252 zero entries.
        dib.putInt(0xff0000).putInt(0x00ff00).putInt(0x0000ff).putInt(0xffffff).position(40 + 1024);
        // Each row's two index bytes are padded to four.
        dib.put(new byte[]{2, 1, 0, 0, 0, 3, 0, 0}); // bottom row: blue, green; top row: red, white
        final ByteBuffer ico = ByteBuffer.allocate(6 + 16 + dib.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        ico.put((byte) 2).put((byte) 2).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 8)
                .putInt(dib.capacity()).putInt(22);
        ico.put(dib.array());

        final BufferedImage img = new IcoDecoder().read(ico.array());

        assertEquals(0xff0000, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0xffffff, img.getRGB(1, 0) & 0xffffff);
        assertEquals(0x0000ff, img.getRGB(0, 1) & 0xffffff);
        assertEquals(0x00ff00, img.getRGB(1, 1) & 0xffffff);
    }

    @Test
    void keepsTheAlphaOfA32BitBitmapIcon() throws Exception {
        // 2x2, 32 bits: BITMAPINFOHEADER, BGRA rows bottom-up, AND mask
        final ByteBuffer dib = ByteBuffer.allocate(40 + 16 + 8).order(ByteOrder.LITTLE_ENDIAN);
        dib.putInt(40).putInt(2).putInt(4).putShort((short) 1).putShort((short) 32).putInt(0).putInt(0)
                .putInt(0).putInt(0).putInt(0).putInt(0);
        // Little-endian ints store B, G, R, A, so each int reads back as the same ARGB value, and
        // 8-byte rows need no padding. The bottom row comes first, so 0x800000ff and 0xff00ff00
        // land at y = 1.
        dib.putInt(0x800000ff).putInt(0xff00ff00).putInt(0x00ff0000).putInt(0xffffffff);
        final ByteBuffer ico = ByteBuffer.allocate(6 + 16 + dib.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        ico.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        ico.put((byte) 2).put((byte) 2).put((byte) 0).put((byte) 0).putShort((short) 1).putShort((short) 32)
                .putInt(dib.capacity()).putInt(22);
        ico.put(dib.array());

        final BufferedImage img = new IcoDecoder().read(ico.array());

        // The alpha-0 pixel keeps its red, so colour channels are not cleared where alpha is 0,
        // and the all-zero mask does not override the stored alpha bytes.
        assertEquals(0x00ff0000, img.getRGB(0, 0));
        assertEquals(0xffffffff, img.getRGB(1, 0));
        assertEquals(0x800000ff, img.getRGB(0, 1));
        assertEquals(0xff00ff00, img.getRGB(1, 1));
    }
}
