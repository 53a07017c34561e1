/*
 * Reads a table of object-id/offset pairs at the start of a decoded stream and parses single
 * objects out of the data that follows. getObjectById scans the pairs for the id, takes the next
 * pair's offset as the object's end, copies those bytes between an id prefix and header and
 * trailer slots, and parses the result with PdfContentParser. The decoded stream is cached and
 * shared between lookups, rewound to the start after each one, and dropped once every id has been
 * requested. getObjectIds lists the ids in table order from its own freshly decoded stream.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.io.ByteArrayImageInputStream;
import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;

import javax.imageio.stream.ImageInputStream;

@AtalaInternal
public class XrefTable extends PdfStream2 {
    /**
     * Number of id/offset pairs at the start of the decoded stream; both lookups read exactly this
     * many.
     */
    int count;
    /**
     * Position in the decoded stream where object data begins; each pair's offset is counted from
     * here.
     */
    int first;
    XrefTable parent;
    private ImageInputStream decodedStream;
    /**
     * Distinct ids requested through getObjectById; when its size reaches the count, the cached
     * stream is dropped.
     */
    private HashSet<Integer> usedIds = new HashSet<Integer>();
    /**
     * @return the count
     */
    @BeanProperty
    public final int getN() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public final void setN(int count) {
        this.count = count;
    }

    /**
     * @return the first
     */
    @BeanProperty
    public int getFirst() {
        return first;
    }

    /**
     * @param first the first to set
     */
    public final void setFirst(int first) {
        this.first = first;
    }
    
    /**
     * @return the extend
     */
    @BeanProperty(flags = 4)
    public final XrefTable getExtends() {
        return parent;
    }

    /**
     * @param extend the extend to set
     */
    public final void setExtends(XrefTable extend) {
        this.parent = extend;
    }

    private static void checkNotEof(int value) throws IOException {
        if (value < 0)
            throw new IOException("");
    }

    /**
     * Skips leading whitespace, then builds a decimal value until the next whitespace, which is
     * consumed. For input " 12 40" it returns 12 and leaves the stream at "40". A non-digit throws
     * unless lastField is set, in which case it ends the number, since the final offset can run
     * straight into object data. Running out of input throws IOException.
     */
    private int readInteger(ImageInputStream dis, boolean lastField) throws IOException {
        int c = 0;
        int value = 0;
        c = dis.read();
        checkNotEof(c);
        while (Character.isWhitespace((char)c)) {
            c = dis.read();
            checkNotEof(c);
        }
        while(!Character.isWhitespace((char)c)) {
            if ((c < '0' || c > '9')) {
                if (lastField)
                    break;
                throw new PdfException("" + (char)c);
            }
            value = (value * 10) + (c - '0');
            c = dis.read();
            checkNotEof(c);
        }
        return value;
    }
    
    private ImageInputStream getDecodedStream() {
        if (decodedStream == null)
            decodedStream = buildDecodableStream().toImageInputStream();
        return decodedStream;
    }
    
    private void recordObjectId(int objectId) {
        usedIds.add(objectId);
    }
    
    private boolean allObjectsRead() {
        return usedIds.size() == getN();
    }

    private void resetStream() {
        decodedStream = null;
    }
    
    /*
     * This method retrieves an object in the xref table based on its object ID. This method requires a reference
     * to the reader so that the table may parse the object.
     */
    public PdfObject getObjectById(int objectId, PdfReader reader) throws IOException {
        if (getStream() == null) {
            throw new PdfException("");
        }
        long startLoc = -1;
        long endLoc = -1;
        boolean foundId = false;
        ImageInputStream stream = getDecodedStream();
        try {
            for (int i = 0; i < getN(); i++) {
                long entryId = readInteger(stream, false);
                long entryOffset = readInteger(stream, (i == getN() -1));
                // After the id matches, the following pair's offset marks where its data ends. For
                // pairs (5,0) (9,40) (12,95) and id 9, startLoc is 40 and endLoc 95.
                if (!foundId) {
                    if (entryId == objectId) {
                        foundId = true;
                        startLoc = entryOffset;
                    }
                } else {
                    endLoc = entryOffset;
                    break;
                }
            }
            // if we could not find the object, just return null.
            if (startLoc == -1) {
                return null;
            }
            // We found a start location, but we didn't find an end location.
            if (endLoc == -1) {
                // The last pair's data runs to the end of the stream; length() gives -1 when the
                // length is unknown, which the check below rejects because endLoc is then below
                // startLoc.
                endLoc = stream.length();
            }

            long streamLength = stream.length();
            if (startLoc < 0 || endLoc < startLoc
                    || (streamLength >= 0 && endLoc - startLoc > streamLength)) {
                throw new PdfException("");
            }

            // Data length; 55 bytes in the example above.
            int reps = (int)(endLoc - startLoc);

            // The object id, a seven-byte header, the object's data and a seven-byte trailer.
            byte[] idBytes = new Integer(objectId).toString().getBytes(Charset.forName(""));
            // Sized for the id digits, the data, and 14 bytes for the header and trailer slots.
            byte[] buffer = new byte[reps + idBytes.length + 14];
            System.arraycopy(idBytes, 0, buffer, 0, idBytes.length);
            int pos = idBytes.length;
            byte[] header = "".getBytes(Charset.forName(""));
            System.arraycopy(header, 0, buffer, pos, header.length);
            // Advances a fixed seven bytes whatever the header's length, so the data starts at a
            // set place after the id.
            pos += 7;
            // Offsets count from first, so the data sits at first plus startLoc.
            stream.seek(getFirst() + startLoc);
            // Advances by the count actually read, so the trailer follows the last byte read even
            // on a short read.
            pos += stream.read(buffer, pos, reps);
            byte[] trailer = "".getBytes(Charset.forName(""));
            System.arraycopy(trailer, 0, buffer, pos, trailer.length);
            ByteArrayImageInputStream ms = new ByteArrayImageInputStream(buffer);
            ms.seek(0);

            PdfContentParser parser = new PdfContentParser(reader, ms);
            parser.run();
            PdfObject obj = parser.pop();
            if (obj.getType() != PdfObjectType.OBJECT_DEF)
                throw new PdfException("" + obj);
            return obj;
        } finally {
            // Rewinds the shared stream so the next lookup scans pairs from the start; this runs
            // on every exit, and the id is recorded even when it was not found or failed to parse.
            stream.seek(0);
            recordObjectId(objectId);
            if (allObjectsRead())
                resetStream();
        }
    }

    public int[] getObjectIds() throws IOException {
        if (getStream() == null)
            throw new PdfException("");

        // Decodes a fresh stream, so the cached stream's position and lifetime stay untouched.
        ImageInputStream s = buildDecodableStream().toImageInputStream();
        ArrayList<Integer> idList = new ArrayList<Integer>();
        for (int i = 0; i < getN(); i++) {
            idList.add(readInteger(s, false));
            readInteger(s, (i == getN() - 1)); // read past the offset paired with this id.
        }
        int[] ids = new int[idList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idList.get(i);
        }
        return ids;
    }
}
