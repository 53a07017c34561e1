package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEventListener;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * One page of a TIFF file: its directory and the stream its data is read from. Pages are written
 * one after the other, each pointing to the next; the last one's pointer is cleared when writing
 * finishes.
 */
public class TiffDirectory {
    private final TiffInputReader reader;
    private final TiffIfd ifd;

    TiffDirectory(TiffInputReader reader, TiffIfd ifd) {
        this.reader = reader;
        this.ifd = ifd;
    }

    public void addCodecErrorListener(CodecErrorEventListener listener) {
        ifd.addCodecErrorListener(listener);
    }

    public ImageInputStream getInputStream() {
        return reader.getStream();
    }

    /** Writes the page at the writer's position (count is the number of pages being written). */
    void writeDirectory(TiffStreamWriter writer, int count) throws IOException {
        ifd.setOutputByteOrder(writer.getByteOrder());
        // Values are read from the source stream while writing, so that stream must still be open.
        ifd.writeToStream(writer.getStream(), reader.getStream());
    }

    /** Clears the next-page pointer of this, the last page written. */
    void finishWrite(TiffStreamWriter writer) throws IOException {
        // Remember the end so the next page is written after this one, not over the patched
        // pointer.
        long end = writer.getStream().getStreamPosition();
        writer.getStream().seek(ifd.getNextOffsetPosition());
        // Zero marks the end of the page chain.
        writer.write(new SInt(0));
        writer.getStream().seek(end);
    }
}
