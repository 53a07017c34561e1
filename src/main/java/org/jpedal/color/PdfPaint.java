package org.jpedal.color;

import java.awt.Color;

/**
 * a colour set by a PDF fill or stroke operator, in sRGB
 */
public class PdfPaint extends Color {

    private static final long serialVersionUID = 1L;

    public PdfPaint(final int rgb) {
        super(rgb);
    }

    public PdfPaint(final Color color) {
        // Keeps the colour's alpha; the int constructor above makes the paint opaque.
        super(color.getRGB(), true);
    }
}
