package com.ixleza.imaging.codec.tiff;

import java.util.ArrayList;

/**
 * The pages of a TIFF file in order.
 */
public class TiffDirectoryCollection extends ArrayList<TiffDirectory> {
    /**
     * Fixed because ArrayList is Serializable.
     */
    private static final long serialVersionUID = 1L;
}
