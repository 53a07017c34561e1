package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type SingleF.
 */
public class SingleFArray {
    private final List<SingleF> items = new ArrayList<SingleF>();

    public SingleFArray() {
    }

    public void add(SingleF value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
     */
    public SingleF getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
