package com.ixleza.pdfdoc;

/**
 * The rotation of a page when it is shown, clockwise in degrees.
 */
public enum PdfPageRotation {
    /**
     * Every value is a multiple of 90 from 0 to 270, as the PDF Rotate entry requires.
     */
    NONE(0),
    ROTATE_90(90),
    ROTATE_180(180),
    ROTATE_270(270);

    private final int value;

    PdfPageRotation(int value) {
        this.value = value;
    }

    /** The rotation in degrees. */
    public int getValue() {
        return value;
    }
}
