package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type SInt.
 */
public class SIntArray {
    private final List<SInt> items = new ArrayList<SInt>();

    public SIntArray() {
    }

    public void add(SInt value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
     */
    public SInt getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
