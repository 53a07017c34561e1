/*
 * Feeds hand-built SGI images to SgiDecoder. An uncompressed RGB image checks readDimension and
 * the bottom-up row order. A run-length encoded gray image checks the row offset and length tables
 * and the run decoding.
 */
package com.fenrevia.image.sgi;

import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SgiDecoderTest {

    /** 2x2 RGB, uncompressed: a 512-byte header, then each channel's rows bottom-up. */
    private static byte[] sgi() {
        final ByteBuffer b = ByteBuffer.allocate(512 + 12);
        // Header fields: magic 0x01DA, storage 0 (verbatim), 1 byte per channel, dimension 3,
        // width 2, height 2, three channels, minimum pixel 0 and maximum 255. The rest of the 512
        // bytes stays zero.
        b.putShort((short) 0x01DA).put((byte) 0).put((byte) 1).putShort((short) 3).putShort((short) 2)
                .putShort((short) 2).putShort((short) 3).putInt(0).putInt(255);
        // Pixel data starts right after the 512-byte header.
        b.position(512);
        b.put(new byte[]{10, 20, 30, 40}); // red: bottom row 10 20, top row 30 40
        b.put(new byte[]{0, 0, 0, 0});
        b.put(new byte[]{1, 2, 3, 4}); // blue
        return b.array();
    }

    @Test
    void readsAnUncompressedRgbImageTopRowFirst() throws Exception {
        final SgiDecoder decoder = new SgiDecoder();
        assertEquals(new Rectangle(2, 2), decoder.readDimension(sgi()));

        final BufferedImage img = decoder.read(sgi());

        // The top row of the image is the last row stored, so 0,0 has red 30, green 0 and blue 3.
        assertEquals(30 << 16 | 3, img.getRGB(0, 0) & 0xffffff);
        assertEquals(40 << 16 | 4, img.getRGB(1, 0) & 0xffffff);
        assertEquals(10 << 16 | 1, img.getRGB(0, 1) & 0xffffff);
    }

    @Test
    void readsRunLengthEncodedGray() throws Exception {
        // 3x2 gray, RLE: offset and length tables, then one run per row
        final ByteBuffer b = ByteBuffer.allocate(512 + 16 + 12);
        // Storage 1 marks RLE; dimension 2, width 3, height 2 and one channel.
        b.putShort((short) 0x01DA).put((byte) 1).put((byte) 1).putShort((short) 2).putShort((short) 3)
                .putShort((short) 2).putShort((short) 1).putInt(0).putInt(255);
        b.position(512);
        // Two row start offsets, then two row lengths. 512 + 16 = 528 is where the first row's run
        // bytes begin, and each row takes 4 bytes.
        b.putInt(528).putInt(532).putInt(4).putInt(4);
        b.put(new byte[]{3, 9, 0, 0}); // bottom row: three times 9
        b.put(new byte[]{(byte) 0x83, 1, 2, 3}); // top row: literal 1 2 3
        // Zero padding fills the buffer out to 512 + 16 + 12 bytes.
        b.put(new byte[4]);

        final BufferedImage img = new SgiDecoder().read(b.array());

        // The second stored row (1 2 3) becomes image row 0, and the run of 9s fills row 1.
        assertEquals(1, img.getRaster().getSample(0, 0, 0));
        assertEquals(3, img.getRaster().getSample(2, 0, 0));
        assertEquals(9, img.getRaster().getSample(1, 1, 0));
    }
}
