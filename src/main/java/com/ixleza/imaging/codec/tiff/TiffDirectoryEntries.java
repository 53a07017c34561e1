package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;

/**
 * The entries of a TIFF directory in file order.
 */
class TiffDirectoryEntries extends ArrayList<TiffDirectoryEntry> {
    /**
     * Fixed because ArrayList is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
