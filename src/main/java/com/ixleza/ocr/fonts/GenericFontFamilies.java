package com.ixleza.ocr.fonts;

/**
 * The generic font families.
 */
public enum GenericFontFamilies {
    MONOSPACE,
    SERIF,
    SANS_SERIF
}
