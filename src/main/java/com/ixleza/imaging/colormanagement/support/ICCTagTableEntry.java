package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * One entry of an ICC profile's tag table: signature, offset and size of the tag data, and the tag
 * once it has been read.
 */
class ICCTagTableEntry {
    String signature;
    /**
     * Offset and size are kept as raw 32-bit words. Readers mask the offset to treat it as
     * unsigned.
     */
    int offset;
    int size;
    Object cachedTag;

    /** Reads the entry at the stream's position; null at the end of the stream. */
    static ICCTagTableEntry fromStream(ImageInputStream s) throws IOException {
        int[] v = new int[1];
        ICCTagTableEntry entry = new ICCTagTableEntry();
        // A short read of any of the three words drops the entry.
        if (!StreamFieldReader.read(s, v))
            return null;
        entry.signature = ICCProfileParser.stringFromTag(v[0]);
        if (!StreamFieldReader.read(s, v))
            return null;
        entry.offset = v[0];
        if (!StreamFieldReader.read(s, v))
            return null;
        entry.size = v[0];
        return entry;
    }
}
