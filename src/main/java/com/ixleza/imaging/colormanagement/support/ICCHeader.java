/*
 * Reads an ICC profile header field by field from the start of a stream into package-visible
 * fields. Every number comes through StreamFieldReader, which reports success as a boolean and
 * passes the value out through a one-element array. Signatures become strings through
 * ICCProfileParser.stringFromTag, and the first failed read ends the method with null.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;
import javax.imageio.stream.ImageInputStream;

/**
 * The 128-byte header at the start of an ICC profile (big-endian).
 */
class ICCHeader {
    int size;
    String CmmId;
    int version;
    String deviceClass;
    String colorSpace;
    String pcs;
    short[] date = new short[6];
    String magic;
    String platform;
    int flags;
    String manufacturer;
    int model;
    long attributes;
    int renderingIntent;
    int[] illuminant = new int[3];
    String creator;

    /** Reads the header from the start of the stream; null when the stream is too short. */
    static ICCHeader fromStream(ImageInputStream s) throws IOException {
        // These are reused out-parameters, so each value must be copied into the header before the
        // next read overwrites it.
        int[] v = new int[1];
        long[] l = new long[1];
        ICCHeader h = new ICCHeader();
        s.seek(0);
        // The reads follow the header's field order with no seeks between them, so moving or
        // dropping one shifts every later field.
        if (!StreamFieldReader.read(s, v))
            return null;
        h.size = v[0];
        if ((h.CmmId = readTag(s)) == null || !StreamFieldReader.read(s, v))
            return null;
        h.version = v[0];
        if ((h.deviceClass = readTag(s)) == null || (h.colorSpace = readTag(s)) == null || (h.pcs = readTag(s)) == null)
            return null;
        if (!ICCProfileParser.readDate(s, h.date))
            return null;
        if ((h.magic = readTag(s)) == null || (h.platform = readTag(s)) == null || !StreamFieldReader.read(s, v))
            return null;
        h.flags = v[0];
        if ((h.manufacturer = readTag(s)) == null || !StreamFieldReader.read(s, v))
            return null;
        h.model = v[0];
        // The attributes come through the long array and the rendering intent through the int
        // array.
        if (!StreamFieldReader.read(s, l) || !StreamFieldReader.read(s, v))
            return null;
        h.attributes = l[0];
        h.renderingIntent = v[0];
        for (int i = 0; i < 3; i++) {
            if (!StreamFieldReader.read(s, v))
                return null;
            h.illuminant[i] = v[0];
        }
        if ((h.creator = readTag(s)) == null)
            return null;
        return h;
    }

    private static String readTag(ImageInputStream s) throws IOException {
        int[] v = new int[1];
        return StreamFieldReader.read(s, v) ? ICCProfileParser.stringFromTag(v[0]) : null;
    }
}
