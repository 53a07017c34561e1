package org.jpedal.color;

/**
 * the DeviceCMYK colour space: turns cyan, magenta, yellow and black (0 to 1) into an sRGB colour
 */
public class DeviceCMYKColorSpace {

    private PdfPaint color = new PdfPaint(0);

    /** sets the colour from the first count values (c, m, y, k) */
    public void setColor(final float[] values, final int count) {
        // Values past count are taken as 0, so fewer than four values still give a colour.
        final float c = count > 0 ? values[0] : 0;
        final float m = count > 1 ? values[1] : 0;
        final float y = count > 2 ? values[2] : 0;
        final float k = count > 3 ? values[3] : 0;
        // c + k is capped at 1 so a channel never drops below 0: c 0.25, k 0.5 gives round(255 *
        // 0.25) = 64.
        final int r = Math.round(255 * (1 - Math.min(1, c + k)));
        final int g = Math.round(255 * (1 - Math.min(1, m + k)));
        final int b = Math.round(255 * (1 - Math.min(1, y + k)));
        color = new PdfPaint((r << 16) | (g << 8) | b);
    }

    public PdfPaint getColor() {
        return color;
    }
}
