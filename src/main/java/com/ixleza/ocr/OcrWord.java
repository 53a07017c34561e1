package com.ixleza.ocr;

import java.awt.Rectangle;

/**
 * One recognised word with the engine's confidence in it (0 to 1).
 */
public class OcrWord extends OcrRegion {
    private final String text;
    private final double confidence;

    public OcrWord(Rectangle bounds, String text, double confidence) {
        super(bounds);
        this.text = text;
        // Stored as given. TesseractEngine passes the engine's 0-100 score divided by 100.
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public double getConfidence() {
        return confidence;
    }
}
