/*
 * Keeps every PDF number as a double plus a flag saying whether it is an integer, so toString
 * writes 5 for new PdfNumber(5) but 5.0 for new PdfNumber(5.0).
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;

/**
 * A PDF number: an integer or a real.
 */
@AtalaInternal
public class PdfNumber extends PdfObject {
    private double value;
    private boolean isInt;

    public PdfNumber(int value) {
        this.value = value;
        this.isInt = true;
    }

    public PdfNumber(double value) {
        this.value = value;
        this.isInt = false;
    }

    public final double getValue() {
        return value;
    }

    /**
     * The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
     */
    public final int getIValue() {
        return (int) value;
    }

    /** Makes the number the given integer. */
    public final void setIValue(int value) {
        this.value = value;
        this.isInt = true;
    }

    public final boolean isInt() {
        return isInt;
    }

    @Override
    public ObjectType getType() {
        return ObjectType.NUMBER;
    }

    @Override
    public String toString() {
        return isInt ? Integer.toString((int) value) : Double.toString(value);
    }
}
