package com.fenrevia.image.utility;

import java.io.File;
import java.io.IOException;

/**
 * Reads little-endian values from a file.
 */
public class DataFileLittle extends DataFile {

    public DataFileLittle(final File file) throws IOException {
        // Fixes the byte order as little-endian; the first byte is least significant.
        super(file, false);
    }
}
