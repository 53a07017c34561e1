package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of a TIFF field of type URat.
 */
public class URatArray {
    private final List<URat> items = new ArrayList<URat>();

    public URatArray() {
    }

    public void add(URat value) {
        items.add(value);
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to getLength() - 1.
     */
    public URat getAt(int index) {
        return items.get(index);
    }

    public int getLength() {
        return items.size();
    }
}
