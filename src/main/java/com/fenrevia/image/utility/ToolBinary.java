package com.fenrevia.image.utility;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

/**
 * Builds a gray image from samples of fewer than 8 bits, packed without gaps from the high bit of
 * each byte; each sample is scaled to 0 - 255.
 */
public class ToolBinary extends Tooler {

    private final byte[] pixels;
    private final int bits;

    public ToolBinary(final int width, final int height, final int bits) {
        super(new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY));
        // This is the image's own data array, holding one byte per pixel.
        pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        this.bits = bits;
    }

    @Override
    public void set(final int x, final int y, final int value) {
        // value is scaled from 0..2^bits-1 to 0..255; with bits = 2, 2 becomes 170.
        pixels[y * image.getWidth() + x] = (byte) (value * 255 / ((1 << bits) - 1));
    }

    @Override
    public void setData(final byte[] data) {
        final int max = (1 << bits) - 1;
        // Counts the whole samples in data; with bits = 1, 3 bytes hold 24 samples.
        final int n = Math.min(pixels.length, data.length * 8 / bits);
        for (int i = 0; i < n; i++) {
            final int bitPos = i * bits;
            // With bits = 4, sample 0 is the high nibble (shift 4) and sample 1 the low (shift 0).
            final int sample = ((data[bitPos >> 3] & 0xff) >> (8 - bits - (bitPos & 7))) & max;
            pixels[i] = (byte) (sample * 255 / max);
        }
    }
}
