/*
 * Sends big-endian bytes through a buffered stream over either a new file or a caller's stream.
 */
package com.fenrevia.image.utility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes big-endian values to a file or an open file stream.
 */
public class WriterFileBig extends DataWriter {

    private final OutputStream out;

    public WriterFileBig(final File file) throws IOException {
        super(true);
        out = new BufferedOutputStream(new FileOutputStream(file));
    }

    public WriterFileBig(final OutputStream stream) {
        super(true);
        // Bytes reach the caller's stream only when the buffer fills or on close, and close also
        // closes that stream.
        out = new BufferedOutputStream(stream);
    }

    @Override
    public void putU8(final int value) throws IOException {
        // OutputStream.write keeps only the low 8 bits of value.
        out.write(value);
    }

    @Override
    public void write(final byte[] data) throws IOException {
        out.write(data);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
