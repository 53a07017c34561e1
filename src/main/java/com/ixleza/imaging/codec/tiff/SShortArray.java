package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type SShort.
 */
public class SShortArray {
    private final List<SShort> items = new ArrayList<SShort>();

    public SShortArray() {
    }

    public void add(SShort value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
     */
    public SShort getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
