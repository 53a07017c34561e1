/*
 * Immutable colour holding alpha, red, green and blue as 0 to 255 each. Conversions pack it into a
 * 32-bit int with alpha in the top byte, and equality, hashing and text all use that packed form.
 */
package com.ixleza.imaging;

/**
 * A colour of 8-bit alpha, red, green and blue.
 */
public class Color {
    private final int a;
    private final int r;
    private final int g;
    private final int b;

    /**
     * Each channel is masked to its low 8 bits, so 300 becomes 44 and -1 becomes 255.
     */
    public Color(int a, int r, int g, int b) {
        this.a = a & 0xff;
        this.r = r & 0xff;
        this.g = g & 0xff;
        this.b = b & 0xff;
    }

    /** An opaque colour. */
    public Color(int r, int g, int b) {
        this(255, r, g, b);
    }

    public Color(Color other) {
        this(other.a, other.r, other.g, other.b);
    }

    /**
     * The shifts bring each byte into the low 8 bits and the constructor's masks drop the rest;
     * 0x80FF0000 gives alpha 128 and red 255.
     */
    public static Color FromARGB(int argb) {
        return new Color(argb >>> 24, argb >> 16, argb >> 8, argb);
    }

    public static Color fromAwtColor(java.awt.Color color) {
        return new Color(color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue());
    }

    public java.awt.Color toAwtColor() {
        return new java.awt.Color(r, g, b, a);
    }

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }

    /** Whether this is the empty colour: all channels, alpha too, zero. */
    public boolean isEmpty() {
        return toArgb() == 0;
    }

    public int toArgb() {
        // Alpha of 128 or more sets the sign bit, so opaque colours pack to negative ints.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean equals(Object o) {
        // Two colours are equal exactly when all four channels match, alpha included.
        return o instanceof Color && ((Color) o).toArgb() == toArgb();
    }

    @Override
    public int hashCode() {
        return toArgb();
    }

    @Override
    public String toString() {
        // Eight hex digits, alpha first, so opaque red prints as #FFFF0000.
        return String.format("#%08X", toArgb());
    }
}
