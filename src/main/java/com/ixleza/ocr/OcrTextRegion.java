/*
 * A text region owning one line collection, created empty and never replaced; lines are added
 * through getLines().
 */
package com.ixleza.ocr;

import java.awt.Rectangle;

/**
 * A region of recognised text lines.
 */
public class OcrTextRegion extends OcrRegion {
    private final OcrLineCollection lines = new OcrLineCollection();

    public OcrTextRegion(Rectangle bounds) {
        super(bounds);
    }

    public OcrLineCollection getLines() {
        return lines;
    }
}
