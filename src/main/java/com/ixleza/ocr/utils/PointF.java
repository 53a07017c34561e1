/*
 * Holds a point whose coordinates are narrowed from double to float when it is built.
 */
package com.ixleza.ocr.utils;

/**
 * A point with float coordinates.
 */
public class PointF {
    private final float x;
    private final float y;

    public PointF(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
