package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type SRat.
 */
public class SRatArray {
    private final List<SRat> items = new ArrayList<SRat>();

    public SRatArray() {
    }

    public void add(SRat value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getLength() - 1.
     */
    public SRat getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
