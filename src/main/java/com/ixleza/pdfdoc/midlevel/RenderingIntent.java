package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * The colour rendering intents of PDF (NONE: no Intent entry).
 */
@AtalaInternal
public enum RenderingIntent {
    /**
     * NONE's name is null, so check for it before writing an Intent entry.
     */
    NONE(null),
    ABSOLUTE_COLORIMETRIC("AbsoluteColorimetric"),
    RELATIVE_COLORIMETRIC("RelativeColorimetric"),
    SATURATION("Saturation"),
    PERCEPTUAL("Perceptual");

    private final String name;

    RenderingIntent(String name) {
        this.name = name;
    }

    /** The PDF name of the intent. */
    public String getName() {
        return name;
    }

    /** @return the intent of an ICC rendering intent number (0 perceptual … 3 absolute colorimetric), or NONE */
    public static RenderingIntent fromInt(int iccIntent) {
        // ICC numbers run 0 perceptual, 1 relative colorimetric, 2 saturation and 3 absolute
        // colorimetric.
        switch (iccIntent) {
        case 0:
            return PERCEPTUAL;
        case 1:
            return RELATIVE_COLORIMETRIC;
        case 2:
            return SATURATION;
        case 3:
            return ABSOLUTE_COLORIMETRIC;
        // Out-of-range numbers such as -1 or 4 give NONE rather than failing.
        default:
            return NONE;
        }
    }
}
