/*
 * A recognised-character region that adds no members to OcrRegion.
 */
package com.ixleza.ocr;

import java.awt.Rectangle;

/**
 * One recognised character.
 */
public class OcrGlyph extends OcrRegion {
    public OcrGlyph(Rectangle bounds) {
        super(bounds);
    }
}
