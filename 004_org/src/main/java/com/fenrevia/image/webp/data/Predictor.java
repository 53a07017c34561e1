package com.fenrevia.image.webp.data;

import org.jpedal.spotbugs.SuppressFBWarnings;

/**
 * Inverse predictor transform for WebP lossless image data.
 */
public final class Predictor {

    private Predictor() {
    }

    /**
     * Calculate the transformed image size
     *
     * @param size        image size
     * @param samplingBits number of sampling bits
     * @return transformed size
     */
    private static int subSampleSize(final int size, final int samplingBits) {
        return (size + (1 << samplingBits) - 1) >> samplingBits;
    }

    /**
     * Returns the per-channel average of two pixels
     *
     * @param a0 pixel 1
     * @param a1 pixel 2
     * @return average of two pixels
     */
    private static int average2(final int a0, final int a1) {
        // Per-byte floor average without carry between bytes: the xor halves drop each byte's low
        // bit before shifting, e.g. bytes 3 and 6 give 4.
        return (((a0 ^ a1) & 0xfefefefe) >>> 1) + (a0 & a1);
    }

    /**
     * Returns the average of three pixels
     *
     * @param a0    pixel 1
     * @param a1    pixel 2
     * @param a2    pixel 3
     * @return Average of three pixels
     */
    private static int average3(final int a0, final int a1, final int a2) {
        // Not a true mean of three: a0 and a2 are averaged first, then averaged with a1.
        return average2(average2(a0, a2), a1);
    }

    /**
     * Returns the average of four pixels
     *
     * @param a0     pixel 1
     * @param a1     pixel 2
     * @param a2     pixel 3
     * @param a3     pixel 4
     * @return average of four pixels
     */
    private static int average4(final int a0, final int a1, final int a2, final int a3) {
        return average2(average2(a0, a1), average2(a2, a3));
    }

    /**
     * Clamp the input value between 0 and 255.
     *
     * @param a value to be clamped
     * @return clamped value
     */
    private static int clip255(final int a) {
        return Math.max(0, Math.min(a, 255));
    }

    /**
     * Returns the result of <i>(a + b - c)</i> clamped between 0-255
     *
     * @param a value 1
     * @param b value 2
     * @param c value 3
     * @return result of <i>(a + b - c)</i> clamped between 0-255
     */
    private static int AddSubtractComponentFull(final int a, final int b, final int c) {
        return clip255(a + b - c);
    }

    /**
     * Performs an AddSubtract transformation on three ARGB pixels
     *
     * <pre>
     * c0 = pixel1
     * c1 = pixel2
     * c2 = pixel3
     * </pre>
     * @param c0 pixel 1
     * @param c1 pixel 2
     * @param c2 pixel 3
     * @return pixels values after transform has been performed
     */
    private static int ClampedAddSubtractFull(final int c0, final int c1, final int c2) {
        // Unsigned shift keeps alpha in 0 to 255; a signed shift would give a negative value for
        // alpha of 128 or more.
        final int a = AddSubtractComponentFull(c0 >>> 24, c1 >>> 24, c2 >>> 24);
        final int r = AddSubtractComponentFull((c0 >> 16) & 0xff, (c1 >> 16) & 0xff, (c2 >> 16) & 0xff);
        final int g = AddSubtractComponentFull((c0 >> 8) & 0xff, (c1 >> 8) & 0xff, (c2 >> 8) & 0xff);
        final int b = AddSubtractComponentFull(c0 & 0xff, c1 & 0xff, c2 & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Returns the result of <i>(a + (a - b) / 2)</i> clamped between 0-255
     *
     * @param a value 1
     * @param b value 2
     * @return the result of <i>(a + (a - b) / 2)</i> clamped between 0-255
     */
    private static int AddSubtractComponentHalf(final int a, final int b) {
        // Integer division rounds toward zero, e.g. a 10 and b 15 gives 10 + (-5 / 2) = 8.
        return clip255(a + (a - b) / 2);
    }

    /**
     * Performs an AddSubtract transformation on three ARGB pixels
     * <pre>
     * c0 = pixel1
     * c1 = pixel2
     * c2 = pixel3
     * </pre>
     *
     * @param c0 pixel 1
     * @param c1 pixel 2
     * @param c2 pixel 3
     * @return pixel values after transform has been performed
     */
    private static int ClampedAddSubtractHalf(final int c0, final int c1, final int c2) {
        final int ave = average2(c0, c1);
        final int a = AddSubtractComponentHalf(ave >>> 24, c2 >>> 24);
        final int r = AddSubtractComponentHalf((ave >> 16) & 0xff, (c2 >> 16) & 0xff);
        final int g = AddSubtractComponentHalf((ave >> 8) & 0xff, (c2 >> 8) & 0xff);
        final int b = AddSubtractComponentHalf(ave & 0xff, c2 & 0xff);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Return difference between the absolute difference of (b - c) and (a - c)
     * @param a value 1
     * @param b value 2
     * @param c value 3
     * @return difference between the absolute difference of (b - c) and (a - c)
     */
    private static int sub3(final int a, final int b, final int c) {
        final int pb = b - c;
        final int pa = a - c;
        return Math.abs(pb) - Math.abs(pa);
    }

    /**
     * Returns the input pixel closest to the prediction
     *
     * <b>Note:</b> This implements SELECT mode from the specification.
     *
     * @param a value 1
     * @param b value 2
     * @param c value 3
     * @return the input pixel closest to the prediction
     */
    private static int select(final int a, final int b, final int c) {
        // Sums over all four channels; when the total is zero or less a is returned.
        final int pa_minus_pb = sub3(a >>> 24, b >>> 24, c >>> 24) + sub3((a >> 16) & 0xff, (b >> 16) & 0xff, (c >> 16) & 0xff)
                + sub3((a >> 8) & 0xff, (b >> 8) & 0xff, (c >> 8) & 0xff) + sub3(a & 0xff, b & 0xff, c & 0xff);
        return (pa_minus_pb <= 0) ? a : b;
    }

    /**
     * Returns the predicted pixel value given the input parameters
     *
     * @param type          Type of prediction
     * @param left          Left pixel value
     * @param top           Top row of pixel values.
     * @param pos           Position in top row
     * @return predicted pixel value given the input parameters
     */
    private static int predictSelect(final int type, final int left, final int[] top, final int pos) {
        // Modes 3, 4 and the others reading pos - 1 or pos + 1 need the top row to hold those
        // neighbours.
        switch (type) {
            case 0:
                return 0xff000000;
            case 1:
                return left;
            case 2:
                return top[pos];
            case 3:
                return top[pos + 1];
            case 4:
                return top[pos - 1];
            case 5:
                return average3(left, top[pos], top[pos + 1]);
            case 6:
                return average2(left, top[pos - 1]);
            case 7:
                return average2(left, top[pos]);
            case 8:
                return average2(top[pos - 1], top[pos]);
            case 9:
                return average2(top[pos], top[pos + 1]);
            case 10:
                return average4(left, top[pos - 1], top[pos], top[pos + 1]);
            case 11:
                return select(top[pos], left, top[pos - 1]);
            case 12:
                return ClampedAddSubtractFull(left, top[pos], top[pos - 1]);
            case 13:
                return ClampedAddSubtractHalf(left, top[pos], top[pos - 1]);
            default:
                // Mode values 14 and 15 predict zero, so the residual is used as is.
                return 0;
        }
    }

    /**
     * Adds two pixels
     * @param a value 1
     * @param b value 2
     * @return combination of two pixels
     */
    private static int addPixels(final int a, final int b) {
        // Alpha with green and red with blue are added as separate lanes; the masks throw away
        // carries so each channel wraps modulo 256.
        final int alphaAndGreen = (a & 0xff00ff00) + (b & 0xff00ff00);
        final int redAndBlue = (a & 0x00ff00ff) + (b & 0x00ff00ff);
        return (alphaAndGreen & 0xff00ff00) | (redAndBlue & 0x00ff00ff);
    }

    /**
     * Perform prediction
     * @param inp input of pixels
     * @param inpPr input position
     * @param numPixels number of pixels to work on
     * @param out output of pixels
     * @param outPr output position
     */
    private static void predictAdd0(final int[] inp, final int inpPr, final int numPixels, final int[] out, final int outPr) {
        for (int x = 0; x < numPixels; ++x) {
            // Mode 0 adds opaque black, which wraps alpha by 0xff and leaves the colour channels
            // unchanged.
            out[x + outPr] = addPixels(inp[inpPr + x], 0xff000000);
        }
    }

    /**
     * Adds pixels
     * @param inp input pixels
     * @param inpPr input position
     * @param numPixels number of pixels to work with
     * @param out output pixels
     * @param outPr output position
     */
    private static void predictAdd1(final int[] inp, final int inpPr, final int numPixels, final int[] out, final int outPr) {
        int i;
        // Reads the pixel before outPr, so outPr must be at least 1.
        int left = out[outPr - 1];
        for (i = 0; i < numPixels; ++i) {
            out[outPr + i] = left = addPixels(inp[inpPr + i], left);
        }
    }

    /**
     * Adds a predictor value to the pixel
     *
     * @param type type of predictiion
     * @param inp input pixels
     * @param inpPr input position
     * @param top top row of pixels
     * @param topPos position in top row
     * @param numPixels number of pixels to work with
     * @param out output pixels
     * @param outPr output position
     */
    private static void predict(final int type, final int[] inp, final int inpPr, final int[] top, final int topPos, final int numPixels, final int[] out, final int outPr) {
        for (int x = 0; x < numPixels; ++x) {
            // left comes from the output already written, so pixels must be done left to right.
            final int pred = predictSelect(type, out[outPr + x - 1], top, topPos + x);
            out[outPr + x] = addPixels(inp[inpPr + x], pred);
        }
    }

    /**
     * Performs a predictor inverse transform given transform, position and data
     *
     * @param transform  the transform data
     * @param yStart y start position for the operation
     * @param yEnd y end position for the operaton
     * @param inp input pixel values
     * @param out output pixel values
     */
    @SuppressFBWarnings("BIT_AND_ZZ")
    static void predictorInverseTransform(final WTransform transform, final int yStart, final int yEnd, final int[] inp, final int[] out) {
        int inpP = 0;
        int outP = 0;
        final int width = transform.xsize_;
        int y = yStart;
        // Row 0 has no row above, so its first pixel uses black and the rest use the left pixel,
        // with no tile modes read.
        if (y == 0) {  // First Row follows the L (mode=1) mode.
            predictAdd0(inp, inpP, 1, out, outP);
            predictAdd1(inp, inpP + 1, width - 1, out, outP + 1);
            inpP += width;
            outP += width;
            ++y;
        }

        final int tileWidth = 1 << transform.bits_;
        final int mask = tileWidth - 1;
        final int tilesPerRow = subSampleSize(width, transform.bits_);
        final int[] predModeBase = transform.data_;
        int predModeBasePr = (y >> transform.bits_) * tilesPerRow;
        while (y < yEnd) {
            // First pixel follows the T (mode=2) mode.
            out[outP] = addPixels(inp[inpP], out[outP - width]);
            // .. the rest.
            int x = 1;
            int predModeSrc = predModeBasePr;
            while (x < width) {
                // The mode is the 4 bits held in the green byte of the tile entry.
                final int type2 = (predModeBase[predModeSrc++] >> 8) & 0xf;
                // The tile end is capped at the width, so the last tile of a row may be narrower.
                int xEnd = (x & ~mask) + tileWidth; // end of the current tile
                if (xEnd > width) {
                    xEnd = width;
                }
                // The top row is the row already written in out, one width back.
                predict(type2, inp, inpP + x, out, outP + x - width, xEnd - x, out, outP + x);
                x = xEnd;
            }
            inpP += width;
            outP += width;
            ++y;
            if ((y & mask) == 0) {   // Use the same mask, since tiles are squares.
                predModeBasePr += tilesPerRow;
            }
        }
    }
}
