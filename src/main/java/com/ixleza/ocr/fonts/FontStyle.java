package com.ixleza.ocr.fonts;

/**
 * The style of a font.
 */
public enum FontStyle {
    BOLD,
    ITALIC
}
