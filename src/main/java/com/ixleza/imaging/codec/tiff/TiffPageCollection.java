package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;

/**
 * The pages of a TIFF document in order.
 */
public class TiffPageCollection extends ArrayList<TiffPage> {
    private static final long serialVersionUID = 1L;

    /** Adds the pages of another collection at the end. */
    public void add(TiffPageCollection pages) {
        // Keeps the order of the pages; an empty collection adds nothing.
        addAll(pages);
    }
}
