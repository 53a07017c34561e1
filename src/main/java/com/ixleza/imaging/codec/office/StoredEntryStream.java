package com.ixleza.imaging.codec.office;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import javax.imageio.stream.ImageInputStream;

/**
 * The data of a stored (uncompressed) zip entry, read through the zip stream positioned on it.
 */
class StoredEntryStream extends InputStream {
    private final ZipInputStream zipStream;

    /**
     * All reads go straight to the zip stream on its current entry.
     */
    StoredEntryStream(ImageInputStream stream, long entryEnd, ZipInputStream zipStream) {
        this.zipStream = zipStream;
    }

    @Override
    public int read() throws IOException {
        return zipStream.read();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return zipStream.read(buffer, offset, length);
    }
}
