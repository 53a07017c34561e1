package com.ixleza.imaging.internals;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.Palette;
import com.ixleza.imaging.PixelFormat;

import java.awt.Rectangle;

/**
 * Small image sums the commands share.
 */
public final class ImagingUtilities {
    private ImagingUtilities() {
    }

    /** Makes the rectangle the part of the image it covers; an empty one becomes the whole image. */
    public static void correctRect(AtalaImage image, Rectangle rect) {
        Rectangle whole = new Rectangle(0, 0, image.getWidth(), image.getHeight());
        // A rectangle wholly outside the image is not widened to the whole image. Its intersection
        // comes out empty.
        rect.setBounds(rect.isEmpty() ? whole : rect.intersection(whole));
    }

    /** The continuous-tone format an indexed image's colours fit: gray when all entries are gray, else colour. */
    public static PixelFormat getContinuousFormat(PixelFormat format, Palette palette) {
        // Without a palette the format is returned unchanged.
        if (palette == null)
            return format;
        boolean gray = true;
        boolean alpha = false;
        for (int i = 0; i < palette.getColors(); i++) {
            Color c = palette.getEntry(i);
            gray &= c.getR() == c.getG() && c.getG() == c.getB();
            alpha |= c.getA() != 255;
        }
        // One entry with alpha below 255 makes the result BGRA, even when every entry is gray.
        if (alpha)
            return PixelFormat.PIXEL_32BPP_BGRA;
        return gray ? PixelFormat.PIXEL_8BPP_GRAYSCALE : PixelFormat.PIXEL_24BPP_BGR;
    }

    /** The gray level of the colour (ITU-R BT.601 weights), 0 to 255. */
    public static int colorToGrayscale(Color color) {
        // The weights sum to 1000, and the + 500 rounds to nearest. White gives (255000 + 500) /
        // 1000 = 255.
        return (color.getR() * 299 + color.getG() * 587 + color.getB() * 114 + 500) / 1000;
    }
}
