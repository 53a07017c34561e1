package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * A tag type that reads its data from the profile stream at its tag table entry.
 */
interface TagStreamPopulatable {
    /**
     * Implementations return false, rather than throwing, when the data is short or of another
     * type.
     */
    boolean populate(ImageInputStream stream, ICCTagTableEntry entry) throws IOException;
}
