package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type DoubleF.
 */
public class DoubleFArray {
    private final List<DoubleF> items = new ArrayList<DoubleF>();

    public DoubleFArray() {
    }

    public void add(DoubleF value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
     */
    public DoubleF getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
