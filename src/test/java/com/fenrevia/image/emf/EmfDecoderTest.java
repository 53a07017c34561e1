/*
 * Builds a 40x20 EMF in memory and checks three things: ImageTypeFinder recognises it,
 * EmfDecoder.readDimension takes the size from the header bounds, and read fills the triangle with
 * the brush colour while leaving the rest transparent.
 */
package com.fenrevia.image.emf;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.ImageTypeFinder;
import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EmfDecoderTest {

    /** A 40x20 EMF: a red brush, the stock null pen and the triangle (5,2) (30,2) (5,15). */
    private static byte[] emf() {
        // An 88-byte header plus five records makes 196 bytes; the header stores that total and a
        // record count of 6, which includes itself. Bounds 0..39 and 0..19 are inclusive, giving
        // the 40x20 the test expects. Offset 40 holds the signature bytes that ImageTypeFinderTest
        // writes at offsets 40 to 43.
        final ByteBuffer b = ByteBuffer.allocate(88 + 24 + 12 + 12 + 40 + 20).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putInt(88).putInt(0).putInt(0).putInt(39).putInt(19).put(new byte[16]).putInt(0x464D4520)
                .putInt(0x10000).putInt(b.capacity()).putInt(6).putShort((short) 2).putShort((short) 0)
                .putInt(0).putInt(0).putInt(0).putInt(1024).putInt(768).putInt(320).putInt(240);
        // The brush colour 0x0000ff is expected to paint opaque red, so its low byte is the red
        // channel.
        b.putInt(39).putInt(24).putInt(1).putInt(0).putInt(0x0000ff).putInt(0);
        b.putInt(37).putInt(12).putInt(1);
        b.putInt(37).putInt(12).putInt(0x80000008);
        b.putInt(86).putInt(40).put(new byte[16]).putInt(3)
                .putShort((short) 5).putShort((short) 2).putShort((short) 30).putShort((short) 2).putShort((short) 5).putShort((short) 15);
        b.putInt(14).putInt(20).putInt(0).putInt(0).putInt(20);
        return b.array();
    }

    @Test
    void drawsTheRecordsOntoAnImageOfTheBoundsSize() throws Exception {
        assertEquals(ImageFormat.EMF_IMAGE, ImageTypeFinder.getImageType(emf()));
        final EmfDecoder decoder = new EmfDecoder();
        assertEquals(new Rectangle(40, 20), decoder.readDimension(emf()));

        final BufferedImage img = decoder.read(emf());

        assertEquals(0xffff0000, img.getRGB(8, 5));
        assertEquals(0xffff0000, img.getRGB(20, 4));
        // At y = 12 the edge from (30,2) to (5,15) lies near x = 10.8, so x = 25 is outside the
        // triangle and keeps alpha 0.
        assertEquals(0, img.getRGB(25, 12) >>> 24); // beyond the hypotenuse
        assertEquals(0, img.getRGB(35, 18) >>> 24);
    }
}
