package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type UInt.
 */
public class UIntArray {
    private final List<UInt> items = new ArrayList<UInt>();

    public UIntArray() {
    }

    public void add(UInt value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getLength() - 1.
     */
    public UInt getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
