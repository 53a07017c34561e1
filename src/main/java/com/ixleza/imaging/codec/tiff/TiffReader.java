package com.ixleza.imaging.codec.tiff;

import com.ixleza.imaging.codec.CodecErrorEventListener;
import com.ixleza.imaging.codec.ImageReadException;
import com.ixleza.imaging.metadata.TiffTagDataType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.stream.ImageInputStream;

/**
 * Reads the header and the chain of page directories of a TIFF file.
 */
class TiffReader {
    private TiffHeader header;
    private final List<TiffIfd> ifds = new ArrayList<TiffIfd>();
    private final List<CodecErrorEventListener> listeners = new ArrayList<CodecErrorEventListener>();

    TiffHeader getHeader() {
        return header;
    }

    List<TiffIfd> getIFDList() {
        return ifds;
    }

    void addCodecErrorListener(CodecErrorEventListener listener) {
        listeners.add(listener);
    }

    void readTiff(ImageInputStream stream) throws IOException {
        readTiff(stream, -1);
    }

    /** Reads the directory of the page, or of every page when page is negative. */
    void readTiff(ImageInputStream stream, int page) throws IOException {
        header = readHeader(stream);
        TiffInputStream in = new TiffInputStream(stream, header.getByteOrder());
        // Offsets already visited: a chain that loops back ends instead of running forever.
        Set<Long> seen = new HashSet<Long>();
        // Offsets are unsigned 32-bit.
        long offset = header.getFirstIfdOffset() & 0xffffffffL;
        // An offset of zero ends the chain.
        for (int index = 0; offset != 0 && seen.add(offset); index++) {
            stream.seek(offset);
            TiffIfd ifd = new TiffIfd(new UShort(0));
            for (CodecErrorEventListener l : listeners)
                ifd.addCodecErrorListener(l);
            ifd.read(in);
            // ifd.read must leave the stream just past the next-directory offset; this steps back
            // and reads those four bytes.
            stream.seek(stream.getStreamPosition() - 4);
            // Returns -1 when the stream ends there.
            offset = in.readBits(4);
            if (page < 0 || page == index)
                ifds.add(ifd);
            // Stop at the requested page or at the end of the stream.
            if (page == index || offset < 0)
                break;
        }
        // The requested page lies past the end of the chain.
        if (page >= 0 && ifds.isEmpty())
            throw new ImageReadException("TIFF page " + page);
    }

    private static TiffHeader readHeader(ImageInputStream stream) throws IOException {
        stream.seek(0);
        // Only "II" or "MM" is accepted; anything else, including an empty stream, fails.
        int b0 = stream.read(), b1 = stream.read();
        TiffByteOrder order;
        if (b0 == 'I' && b1 == 'I')
            order = TiffByteOrder.PC;
        else if (b0 == 'M' && b1 == 'M')
            order = TiffByteOrder.MAC;
        else
            throw new ImageReadException();
        TiffInputStream in = new TiffInputStream(stream, order);
        // 42 is read in the file's own byte order; a truncated header gives -1 and fails here.
        if (in.readBits(2) != 42)
            throw new ImageReadException();
        return new TiffHeader(order, (int) in.readBits(4));
    }

    /** The number of pages in the directory chain. */
    static int countPages(ImageInputStream stream) throws IOException {
        TiffReader reader = new TiffReader();
        reader.readTiff(stream);
        // Rewinds so the caller can read the file again from the start.
        stream.seek(0);
        return reader.getIFDList().size();
    }

    /**
     * The value field of an entry: the single value of a field of one small value, else the four
     * bytes as an int (an offset, or small values packed in file order).
     */
    static int getFourBytes(TiffInputStream stream, TiffTagDataType type, int count, TiffByteOrder order)
            throws IOException {
        int size = type.getSize();
        // A single BYTE or SHORT sits at the start of the field: read it and skip the padding. In
        // MAC, the bytes 00 05 followed by two pad bytes give 5.
        if (count == 1 && size < 4) {
            long value = stream.readBits(size);
            stream.readBits(4 - size);
            return (int) value;
        }
        return (int) stream.readBits(4);
    }
}
