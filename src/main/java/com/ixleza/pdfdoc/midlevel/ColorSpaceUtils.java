package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * Facts about colour space families.
 */
@AtalaInternal
public final class ColorSpaceUtils {
    private ColorSpaceUtils() {
    }

    /** The number of colour components of a family (1 for Indexed, 0 when it depends on parameters). */
    public static int getComponents(ColorSpaceType colorSpace) {
        switch (colorSpace) {
        case DEVICE_GRAY:
        case CAL_GRAY:
        // An Indexed sample is one index into the palette.
        case INDEXED:
            return 1;
        case DEVICE_RGB:
        case CAL_RGB:
        case LAB:
            return 3;
        case DEVICE_CMYK:
            return 4;
        // ICCBased, Pattern and NONE give 0. Their count must come from their parameters.
        default:
            return 0;
        }
    }
}
