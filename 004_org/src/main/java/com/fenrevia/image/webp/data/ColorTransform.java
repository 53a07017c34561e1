package com.fenrevia.image.webp.data;

import org.jpedal.spotbugs.SuppressFBWarnings;

/**
 * Inverse colour transform for WebP lossless image data.
 */
public final class ColorTransform {

    private ColorTransform() {

    }

    /**
     * Holds transform data
     */
    private static class TransformElement {
        /**
         * Each field holds one byte, 0 to 255, as read from the colour code.
         */
        int greenToRed;
        int greenToBlue;
        int redToBlue;
    }

    /**
     * Calculate a transformed value
     * @param t transform multiplier
     * @param c colour value
     * @return transformed value
     */
    private static int delta(final int t, final int c) {
        // Multiplier and colour are read as signed bytes and scaled down by 32, e.g. t 64 and c 100 gives
        // 200.
        return ((byte) t * (byte) c) >> 5;
    }

    /**
     * Calculate the transformed image size
     * @param size image size
     * @param samplingBits number of sampling bits
     * @return transformed size
     */
    private static int subSampleSize(final int size, final int samplingBits) {
        // Rounds up to whole tiles, e.g. size 10 with 2 bits gives (10 + 3) >> 2 = 3.
        return (size + (1 << samplingBits) - 1) >> samplingBits;
    }

    /**
     * Transform each part of the colour code into an element
     * @param colorCode code of the bands
     * @param m  the data
     */
    private static void colorCodeToElement(final int colorCode, final TransformElement m) {
        m.greenToRed = colorCode & 0xff;
        m.greenToBlue = (colorCode >> 8) & 0xff;
        m.redToBlue = (colorCode >> 16) & 0xff;
    }

    /**
     * The inverse transformation adds the colour deltas
     * derived from green (and red) to the red and blue channels
     * @param m the transform data
     * @param src the source of the transform
     * @param srcP start pos for source
     * @param nComp number of elements in the source array
     * @param dst the destination of the transform
     * @param dstP start pos for destination
     */
    private static void colorInverse(final TransformElement m, final int[] src, final int srcP, final int nComp, final int[] dst, final int dstP) {
        for (int i = 0; i < nComp; i++) {
            final int argb = src[srcP + i];
            final int green = (argb >> 8) & 0xff;

            // The top bits are dropped by the mask on the next line, so the sign from the shift
            // does not matter.
            final int red = argb >> 16;
            int newRed = red & 0xff;

            int newBlue = argb & 0xff;
            newRed += delta(m.greenToRed, green);
            newRed &= 0xff;

            newBlue += delta(m.greenToBlue, green);
            // Blue uses the red value already corrected above, so red must be done first.
            newBlue += delta(m.redToBlue, newRed);
            newBlue &= 0xff;

            // Alpha and green pass through unchanged; only red and blue are replaced.
            dst[dstP + i] = (argb & 0xff00ff00) | (newRed << 16) | (newBlue);
        }
    }

    /**
     * Performs a colour space inverse transform given the transform and colours
     * @param transform the transform data
     * @param yStart y start position for the operation
     * @param yEnd y end position for the operaton
     * @param src the source of the transform
     * @param dst the destination of the transform
     */
    @SuppressFBWarnings("BIT_AND_ZZ")
    static void ColorSpaceInverseTransform_C(final WTransform transform, final int yStart, final int yEnd, final int[] src, final int[] dst) {
        final int width = transform.xsize_;
        final int tileWidth = 1 << transform.bits_;
        final int mask = tileWidth - 1;
        // Width rounded down to whole tiles, e.g. width 10 with 4-pixel tiles gives 8 and leaves
        // 2.
        final int safeWidth = width & ~mask;
        final int remainingWidth = width - safeWidth;
        final int tilesPerRow = subSampleSize(width, transform.bits_);
        int y = yStart;
        final int[] pred = transform.data_;
        // Start at the tile row holding yStart, while src and dst start at index 0, so they hold
        // only rows yStart to yEnd.
        int predRow = (y >> transform.bits_) * tilesPerRow;
        int srcP = 0;
        int dstP = 0;

        while (y < yEnd) {
            // A new element each row; its fields are overwritten for every tile anyway.
            final TransformElement m = new TransformElement();
            final int srcSafeEnd = srcP + safeWidth;
            final int srcEnd = srcP + width;

            while (srcP < srcSafeEnd) {
                colorCodeToElement(pred[predRow++], m);
                colorInverse(m, src, srcP, tileWidth, dst, dstP);
                srcP += tileWidth;
                dstP += tileWidth;
            }

            if (srcP < srcEnd) {   // Left-overs
                colorCodeToElement(pred[predRow++], m);
                colorInverse(m, src, srcP, remainingWidth, dst, dstP);
                srcP += remainingWidth;
                dstP += remainingWidth;
            }

            y++;

            // predRow has moved one full tile row across this row; it goes back to the start of
            // the tile row unless the next row starts a new tile row.
            if ((y & mask) != 0) {
                predRow -= tilesPerRow;
            }
        }
    }
}
