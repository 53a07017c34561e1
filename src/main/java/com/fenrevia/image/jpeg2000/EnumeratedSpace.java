package com.fenrevia.image.jpeg2000;

/**
 * The CMYK enumerated colour space: converts CMYK components (0 - 255) to RGB, each ink taking
 * away its share of the light the black ink leaves.
 */
public class EnumeratedSpace {

    public int getRGB(final int c, final int m, final int y, final int k) {
        final int[] rgb = getStaticRGB(c, m, y, k);
        // Packs 0xRRGGBB with a zero alpha byte.
        return rgb[0] << 16 | rgb[1] << 8 | rgb[2];
    }

    public byte[] getRGB(final byte c, final byte m, final byte y, final byte k) {
        // Masking reads the bytes as unsigned, so 200 stays 200 rather than -56.
        final int[] rgb = getStaticRGB(c & 0xff, m & 0xff, y & 0xff, k & 0xff);
        return new byte[]{(byte) rgb[0], (byte) rgb[1], (byte) rgb[2]};
    }

    public static int[] getStaticRGB(final int c, final int m, final int y, final int k) {
        // e.g. c 0, m 128, y 255, k 51: white is 204, giving RGB (204, 101, 0).
        final int white = 255 - clamp(k);
        return new int[]{
                (255 - clamp(c)) * white / 255,
                (255 - clamp(m)) * white / 255,
                (255 - clamp(y)) * white / 255};
    }

    private static int clamp(final int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
