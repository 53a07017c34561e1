package com.fenrevia.pdf.acroforms.xfa;

/**
 * a position in an XFA form, in points, moved by the margins of the boxes it lies in
 */
public class XRect {

    private double x;
    private double y;

    /**
     * Starts at 0,0.
     */
    public XRect() {
    }

    public XRect(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /** moves the position right by the amount */
    public void moveFromX(final double amount) {
        x += amount;
    }

    /** moves the position down by the amount */
    public void moveFromY(final double amount) {
        // Positive amounts move down, so y grows toward the bottom of the page.
        y += amount;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
