package com.ixleza.imaging.internals;

import com.ixleza.imaging.Color;

/**
 * Small colour sums the image commands share.
 */
public final class G {
    private G() {
    }

    /** The gray level of the colour (ITU-R BT.601 weights), 0 to 255. */
    public static int colorToGrayscale(Color color) {
        return (color.getR() * 299 + color.getG() * 587 + color.getB() * 114 + 500) / 1000;
    }
}
