package com.ixleza.barcoding.reading;

/**
 * One barcode found in an image.
 */
public class BarcodeResult {
    private final Symbologies symbology;
    private final String text;
    private final int lineCount;

    /**
     * Only readers in this package create results. The line count is at least what the reader
     * needs.
     */
    BarcodeResult(Symbologies symbology, String text, int lineCount) {
        this.symbology = symbology;
        this.text = text;
        this.lineCount = lineCount;
    }

    public Symbologies getSymbology() {
        return symbology;
    }

    public String getText() {
        return text;
    }

    /** The number of scan lines that gave this text. */
    public int getLineCount() {
        return lineCount;
    }
}
