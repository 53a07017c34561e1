/*
 * Static helpers for palettes and colors: copying palette entries, treating null or empty colors
 * alike, comparing RGB triples within a squared-distance tolerance, and checking two-color
 * palettes. matchTopPaletteToBottom asks hasSame1BitMin, which asks is1BitMinIsBlack of each
 * palette, whether entry 0 is black in both or in neither; if they differ it inverts the top image
 * in place. The only state held is a message string built once when the class loads.
 */
package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.imageprocessing.channels.InvertCommand;
import com.ixleza.products.AtalaInternal;

/** Utility class for palette related functions.
 *
 */
@AtalaInternal
public class ColorPalettes {

    /**
     * Built once at class load by decode and used as the exception text in hasSame1BitMin.
     */
    private static final String message = decode("");

    // Reverses the XOR masking applied to stored message text
    private static String decode(String encoded) {
        // Each character is XORed with one of five masks chosen by its index mod 5, so the sixth
        // character reuses the first mask; the result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 39;
                    break;
                case 1:
                    mask = 113;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 121;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Copies entries 0 to length-1 by index; length must not exceed either palette's size, and a
     * length of 0 copies nothing.
     */
    public static  void copyPalette(Palette source, Palette target, int length)
    {
        for (int i = 0; i < length; i++)
            target.setEntry(i, source.getEntry(i));
    }
    
    public static boolean colorIsEmpty( Color color) {
        // A null color counts as empty, so callers need not check for null first.
        if (color == null)
            return true;
        return color.isEmpty();
    }

    /// This will match top palette to bottom
    public static boolean matchTopPaletteToBottom(AtalaImage top,
            AtalaImage bottom) {
        Palette topPalette = top.getPalette();
        Palette bottomPalette = bottom.getPalette();
        // Returns true only when the top image was inverted; false means it was left as is.
        // Palettes that are not both two-color make hasSame1BitMin throw, so this works only for
        // 1-bit pairs.
        if (!ColorPalettes.hasSame1BitMin(topPalette, bottomPalette)) {
            // reverse the top image colors
            InvertCommand inverter = new InvertCommand();
            inverter.apply(top);
            return true;
        }
        return false;
    }

    public static boolean hasSame1BitMin(Palette topPalette,
            Palette bottomPalette) {
        // Any color count other than 2 on either side throws IllegalArgumentException rather than
        // returning false.
        if (topPalette.getColors() == 2 && bottomPalette.getColors() == 2) {
            boolean learned = is1BitMinIsBlack(topPalette);
            boolean incoming = is1BitMinIsBlack(bottomPalette);
            // Equal when both entry 0 colors are black or both are not black.
            return learned == incoming;
        } else
            throw new IllegalArgumentException(
                    message);
    }

    public static boolean is1BitMinIsBlack(Palette aPalette) {
        Color entry = aPalette.getEntry(0);
        if (aPalette.getColors() != 2)
            return false;
        // Black means R, G and B are all 0; any nonzero channel, such as (0,0,1), gives false.
        return entry.getR() == 0 && entry.getG() == 0 && entry.getB() == 0;
    }

    private static int difference(int a, int b) {
        return a - b;
    }

    /// Squared distance between two RGB triples
    public static int colorDistanceSquared(int[] c1, int[] c2) {
        int dR = difference(c1[0], c2[0]);
        int dG = difference(c1[1], c2[1]);
        int dB = difference(c1[2], c2[2]);
        // No square root is taken, so the result is in squared units: (10,20,30) against
        // (13,16,30) gives 9 + 16 + 0 = 25.
        int dist = dR * dR + dG * dG + dB * dB;
        return dist;
    }

    /// Compare colors with approximations
    public static boolean colorComp(int[] c1, int[] c2, int tolerance) {
        // exact compare
        if (c1[0] == c2[0] && c1[1] == c2[1] && c1[2] == c2[2])
            return true;

        // No tolerance: only exact matches count
        if (tolerance == 0 && !(c1[0] == c2[0] && c1[1] == c2[1]
                && c1[2] == c2[2]))
            return false;

        // Tolerance is compared with the squared distance, so a tolerance of 25 accepts the pair
        // (10,20,30) and (13,16,30) while 24 rejects it.
        int colorDistance = colorDistanceSquared(c1, c2);
        if (colorDistance <= tolerance)
            return true;
        return false;
    }

    public static boolean isPaletteValid(Palette alphaPalette) {
        if (alphaPalette == null)
            return false;

        if (alphaPalette.getColors() < 0)
            return false;

        // A palette with zero colors passes; any null entry makes it invalid.
        for (int i = 0; i < alphaPalette.getColors(); i++) {
            Color color = alphaPalette.getEntry(i);
            if (color == null)
                return false;
        }
        return true;

    }
}
