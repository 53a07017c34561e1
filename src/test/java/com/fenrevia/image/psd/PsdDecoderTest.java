/*
 * Builds minimal uncompressed PSD byte streams in memory and checks PsdDecoder on RGB, CMYK,
 * 16-bit and gray-with-alpha data. Both helpers produce a 2x1 image and write the channels in
 * planar order, one whole channel after another. The 8-bit overload delegates to the one that
 * takes a depth.
 */
package com.fenrevia.image.psd;

import org.junit.jupiter.api.Test;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PsdDecoderTest {

    private static byte[] psd(final int colorMode, final byte[]... channels) {
        return psd(colorMode, 8, channels);
    }

    /** 2x1 PSD in the given colour mode and depth, uncompressed: header, three empty sections, planar channels. */
    private static byte[] psd(final int colorMode, final int depth, final byte[]... channels) {
        // The size is a 26-byte header, 12 bytes for three zero section lengths, 2 for the
        // compression method, then the channel data. The data length is taken from channels[0], so
        // every channel must be the same length.
        final ByteBuffer b = ByteBuffer.allocate(26 + 12 + 2 + channels.length * channels[0].length);
        // Fields in order: the PSD signature, version 1, six reserved zero bytes, channel count,
        // height 1, width 2, bits per channel and colour mode.
        b.putInt(0x38425053).putShort((short) 1).putInt(0).putShort((short) 0).putShort((short) channels.length)
                .putInt(1).putInt(2).putShort((short) depth).putShort((short) colorMode);
        // Zero lengths for the colour mode data, image resources and layer and mask sections, then
        // compression 0 for raw data.
        b.putInt(0).putInt(0).putInt(0).putShort((short) 0);
        for (final byte[] c : channels) {
            b.put(c);
        }
        return b.array();
    }

    @Test
    void readsRgbChannels() throws Exception {
        // Mode 3 is RGB, so the first pixel is 200, 100, 50, which is 0xc86432.
        final byte[] data = psd(3, new byte[]{(byte) 200, 10}, new byte[]{100, 20}, new byte[]{50, 30});
        final PsdDecoder decoder = new PsdDecoder();

        assertEquals(new Rectangle(2, 1), decoder.readDimension(data));
        final BufferedImage img = decoder.read(data);
        assertEquals(0xc86432, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0a141e, img.getRGB(1, 0) & 0xffffff);
    }

    @Test
    void readsCmykChannelsStoredInverted() throws Exception {
        final byte[] full = {(byte) 255, (byte) 255};
        // Mode 4 is CMYK, stored inverted so that 255 means no ink. Magenta, yellow and black are
        // 255 throughout. The second pixel's cyan sample of 0 is full cyan, which leaves R = 0.
        final BufferedImage img = new PsdDecoder().read(psd(4, new byte[]{(byte) 255, 0}, full, full, full));
        assertEquals(0xffffff, img.getRGB(0, 0) & 0xffffff); // no ink: white
        assertEquals(0x00ffff, img.getRGB(1, 0) & 0xffffff); // full cyan ink
    }

    @Test
    void readsSixteenBitChannels() throws Exception {
        // Samples are big-endian 16-bit. The expected colours equal the high bytes, so the low
        // bytes 1 to 6 must not change any 8-bit result.
        final byte[] data = psd(3, 16, new byte[]{(byte) 200, 1, 10, 2}, new byte[]{100, 3, 20, 4}, new byte[]{50, 5, 30, 6});
        final BufferedImage img = new PsdDecoder().read(data);
        assertEquals(0xc86432, img.getRGB(0, 0) & 0xffffff);
        assertEquals(0x0a141e, img.getRGB(1, 0) & 0xffffff);
    }

    @Test
    void readsGrayWithAnAlphaChannel() throws Exception {
        // Mode 1 is grayscale; the second channel is an extra all-255 channel, and band 0 of the
        // raster carries the gray values.
        final BufferedImage img = new PsdDecoder().read(psd(1, new byte[]{(byte) 200, 10}, new byte[]{(byte) 255, (byte) 255}));
        assertEquals(200, img.getRaster().getSample(0, 0, 0));
        assertEquals(10, img.getRaster().getSample(1, 0, 0));
    }
}
