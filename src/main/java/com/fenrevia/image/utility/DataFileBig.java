package com.fenrevia.image.utility;

import java.io.File;
import java.io.IOException;

/**
 * Reads big-endian values from a file.
 */
public class DataFileBig extends DataFile {

    public DataFileBig(final File file) throws IOException {
        // Fixes the byte order as big-endian; the first byte is most significant.
        super(file, true);
    }
}
