/*
 * Static helpers for palettes and RGB triples. matchTopPaletteToBottom uses hasSame1BitMin and
 * is1BitMinIsBlack to see whether entry 0 of two 2-colour palettes is black in one and not the
 * other, and if so inverts the top image in place. colorComp and colorDistanceSquared compare int
 * arrays whose first three elements are R, G and B, either exactly or within a squared-distance
 * threshold.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class PaletteUtils {
    private static final String errorMessage;

    /**
     * Copies entries 0 to colors1 - 1 from pal1 into the same indexes of pal2, so both palettes
     * must accept those indexes; a colors1 of zero or less copies nothing.
     */
    public static void copyPalette(Palette pal1, Palette pal2, int colors1) {
        for (int i = 0; i < colors1; i++) {
            pal2.setEntry(i, pal1.getEntry(i));
        }
    }

    /**
     * A null colour counts as empty, so callers need no separate null check.
     */
    public static boolean colorIsEmpty(Color color) {
        return color == null ? true : color.isEmpty();
    }

    /**
     * Returns true only when the palettes disagreed and the top image was inverted, so the caller
     * can tell that its pixels changed; both images must have 2-colour palettes, or hasSame1BitMin
     * throws.
     */
    public static boolean matchTopPaletteToBottom(AtalaImage topImage, AtalaImage bottomImage) {
        Palette topPalette;
        Palette bottomPalette;
        boolean needTopPaletteFix = false;
        topPalette = topImage.getPalette();
        bottomPalette = bottomImage.getPalette();
        if (!hasSame1BitMin(topPalette, bottomPalette)) {
            new InvertCommand().apply(topImage);
            needTopPaletteFix = true;
        }
        return needTopPaletteFix;
    }

    /**
     * Throws IllegalArgumentException unless both palettes hold exactly 2 colours; otherwise true
     * when both or neither have black at entry 0.
     */
    public static boolean hasSame1BitMin(Palette topPalette, Palette bottomPalette) {
        if (topPalette.getColors() == 2 && bottomPalette.getColors() == 2) {
            return is1BitMinIsBlack(topPalette) == is1BitMinIsBlack(bottomPalette);
        }
        throw new IllegalArgumentException(errorMessage);
    }

    /**
     * True only for a 2-colour palette whose entry 0 has R, G and B all zero; entry 0 is read
     * before the count is checked.
     */
    public static boolean is1BitMinIsBlack(Palette palette) {
        boolean is1BitMinIsBlack = false;
        Color c0 = palette.getEntry(0);
        if (palette.getColors() == 2 && c0.getR() == 0 && c0.getG() == 0 && c0.getB() == 0) {
            is1BitMinIsBlack = true;
        }
        return is1BitMinIsBlack;
    }

    /**
     * Signed difference, so squaring it gives the same value whichever sample is larger.
     */
    private static int difference(int sample1, int sample2) {
        return sample1 - sample2;
    }

    /**
     * Sums the squared channel differences, with no square root; arrays need at least three
     * elements. Example: (255,0,0) against (0,0,0) gives 65025.
     */
    public static int colorDistanceSquared(int[] color1, int[] color2) {
        int diffMax_R = difference(color1[0], color2[0]);
        int diffMid_G = difference(color1[1], color2[1]);
        int diffMin_B = difference(color1[2], color2[2]);
        return diffMax_R * diffMax_R + diffMid_G * diffMid_G + diffMin_B * diffMin_B;
    }

    /**
     * The threshold is compared with the squared distance. Example: (10,20,30) against (13,24,30)
     * gives 9 + 16 = 25, which matches at threshold 25 and fails at 24. With threshold 0, or any
     * negative threshold, only an exact match returns true.
     */
    public static boolean colorComp(int[] color1, int[] color2, int threshold) {
        if (color1[0] == color2[0] && color1[1] == color2[1] && color1[2] == color2[2]) {
            return true;
        }
        if (threshold == 0) {
            return color1[0] == color2[0] && color1[1] == color2[1] && color1[2] == color2[2];
        }
        return colorDistanceSquared(color1, color2) <= threshold;
    }

    /**
     * False for a null palette, a negative colour count or any null entry; a palette with zero
     * colours counts as valid.
     */
    public static boolean isPaletteValid(Palette palette) {
        if (palette == null) {
            return false;
        }
        if (palette.getColors() < 0) {
            return false;
        }
        for (int i = 0; i < palette.getColors(); i++) {
            if (palette.getEntry(i) == null) {
                return false;
            }
        }
        return true;
    }

    // decode the obfuscated message with a repeating five-value XOR key
    static {
        char[] errorMessageChars = "".toCharArray();
        for (int index = 0; index < errorMessageChars.length; index++) {
            int i;
            switch (index % 5) {
                case 0:
                    i = 92;
                    break;
                case 1:
                    i = 28;
                    break;
                case 2:
                    i = 54;
                    break;
                case 3:
                    i = 9;
                    break;
                default:
                    i = 55;
                    break;
            }
            errorMessageChars[index] = (char) (errorMessageChars[index] ^ i);
        }
        errorMessage = new String(errorMessageChars).intern();
    }
}
