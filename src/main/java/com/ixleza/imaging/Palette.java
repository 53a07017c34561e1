/*
 * Holds an indexed image's colour table as an array of Color entries, with an optional ICC
 * profile, and finds the entry nearest to a given colour.
 */
package com.ixleza.imaging;

import com.ixleza.imaging.colormanagement.ColorProfile;

/**
 * The colour table of an indexed image.
 */
public class Palette implements Cloneable {
    private Color[] colors;
    private ColorProfile iccProfile;

    /** A palette of the given number of entries, all black. */
    public Palette(int size) {
        // Entries start as opaque black.
        colors = new Color[size];
        for (int i = 0; i < size; i++)
            colors[i] = new Color(0, 0, 0);
    }

    public Palette(PaletteType type) {
        // BLACK_AND_WHITE gives two entries; any other type gives 256 grays with entry i equal to
        // i.
        if (type == PaletteType.BLACK_AND_WHITE) {
            colors = new Color[] { new Color(0, 0, 0), new Color(255, 255, 255) };
        } else {
            colors = new Color[256];
            for (int i = 0; i < 256; i++)
                colors[i] = new Color(i, i, i);
        }
    }

    public Palette(Color[] colors) {
        // The array is copied so later writes to the caller's array do not reach this palette; the
        // Color entries are immutable and shared.
        this.colors = colors.clone();
    }

    public int size() {
        return colors.length;
    }

    public Color getEntry(int index) {
        return colors[index];
    }

    public void setEntry(int index, Color color) {
        colors[index] = color;
    }

    /** The number of entries. */
    public int getColors() {
        return colors.length;
    }

    public ColorProfile getIccProfile() {
        return iccProfile;
    }

    public void setIccProfile(ColorProfile profile) {
        iccProfile = profile;
    }

    /** The index of the entry nearest to the colour (by the sum of squared channel differences). */
    public int getClosestPaletteIndex(Color color) {
        // Compares red, green and blue only, not alpha; ties keep the lower index and an empty
        // palette gives 0. In the black-and-white palette gray 100 is 30000 from black and 72075
        // from white, so it maps to 0.
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < colors.length; i++) {
            Color c = colors[i];
            long dr = c.getR() - color.getR();
            long dg = c.getG() - color.getG();
            long db = c.getB() - color.getB();
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    @Override
    public Palette clone() {
        // The copy gets its own entry array through the array constructor; the ICC profile is
        // shared.
        Palette copy = new Palette(colors);
        copy.iccProfile = iccProfile;
        return copy;
    }
}
