package com.ixleza.ocr.pdftranslator;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * The colour space of a page image's raw data.
 */
public enum PdfColorSpace {
    DEVICE_GRAY(ColorSpaceType.DEVICE_GRAY),
    DEVICE_RGB(ColorSpaceType.DEVICE_RGB),
    DEVICE_CMYK(ColorSpaceType.DEVICE_CMYK);

    private final ColorSpaceType colorSpace;

    PdfColorSpace(ColorSpaceType colorSpace) {
        this.colorSpace = colorSpace;
    }

    /** The PDF library's colour space of the same name. */
    public ColorSpaceType toMLColorSpace() {
        return colorSpace;
    }
}
