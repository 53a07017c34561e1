/*
 * Reads a file through a RandomAccessFile. getU8 serves bytes from an 8192-byte window that starts
 * at the current position and is refilled whenever the position leaves it. read seeks and copies
 * directly, bypassing the window. Because moveTo only sets the position, any seek is cheap and
 * takes effect on the next byte read. close releases the file.
 */
package com.fenrevia.image.utility;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads from a file through a RandomAccessFile, with a small read buffer.
 */
abstract class DataFile extends DataReader {

    private final RandomAccessFile file;
    private final byte[] buffer = new byte[8192];
    private long bufferStart;
    private int bufferLength;
    private long position;

    DataFile(final File source, final boolean bigEndian) throws IOException {
        super(bigEndian);
        file = new RandomAccessFile(source, "r");
    }

    @Override
    public int getU8() throws IOException {
        // The window covers bufferStart up to, but not including, bufferStart + bufferLength.
        if (position < bufferStart || position >= bufferStart + bufferLength) {
            file.seek(position);
            bufferStart = position;
            // RandomAccessFile.read returns -1 at the end of the file; clamping it to 0 turns that
            // case into the EOFException below.
            bufferLength = Math.max(0, file.read(buffer));
            if (bufferLength == 0) {
                throw new EOFException("Read past the end of the file");
            }
        }
        return buffer[(int) (position++ - bufferStart)] & 0xff;
    }

    @Override
    public void read(final byte[] data) throws IOException {
        file.seek(position);
        // readFully throws EOFException if the file holds too few bytes, and the position advances
        // only after it succeeds.
        file.readFully(data);
        position += data.length;
    }

    @Override
    public int getPosition() {
        // The long position is cast to int.
        return (int) position;
    }

    @Override
    public void moveTo(final int position) {
        this.position = position;
    }

    @Override
    public int getLength() throws IOException {
        return (int) file.length();
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
