package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type UShort.
 */
public class UShortArray {
    private final List<UShort> items = new ArrayList<UShort>();

    public UShortArray() {
    }

    public void add(UShort value) {
        items.add(value);
    }

    public UShort getAt(int index) {
        // Throws IndexOutOfBoundsException for any index outside 0 to getLength() - 1.
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
