/*
 * Reads the text of a description tag from the profile stream at its table entry and fills one or
 * both strings. It returns false when a read fails or the tag type is not handled.
 */
package com.ixleza.imaging.colormanagement.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.stream.ImageInputStream;

/**
 * A text description tag of an ICC profile: 'desc' (an ASCII and a Unicode text) or 'mluc'
 * (localised Unicode texts, of which the first is kept).
 */
public class ICCTag implements TagStreamPopulatable {
    public String primaryDescription;
    public String secondaryDescription;

    public ICCTag() {
    }

    @Override
    public boolean populate(ImageInputStream stream, ICCTagTableEntry entry) throws IOException {
        int[] v = new int[1];
        // The offset is an int read as unsigned, so values above 2147483647 still seek forward.
        stream.seek(entry.offset & 0xffffffffL);
        if (!StreamFieldReader.read(stream, v))
            return false;
        String type = ICCProfileParser.stringFromTag(v[0]);
        // The value after the type signature is read and not used.
        if (!StreamFieldReader.read(stream, v))
            return false;
        if (type.equals("desc")) {
            // The ASCII length must lie between 0 and the tag's size before it sizes the array.
            if (!StreamFieldReader.read(stream, v) || v[0] < 0 || v[0] > entry.size)
                return false;
            byte[] ascii = new byte[v[0]];
            stream.readFully(ascii);
            primaryDescription = trimNul(new String(ascii, StandardCharsets.US_ASCII));
            // The first of these two values is not used. The second is the Unicode character
            // count, at two bytes each. A missing Unicode part still returns true, with only the
            // ASCII text set.
            if (StreamFieldReader.read(stream, v) && StreamFieldReader.read(stream, v) && v[0] > 0 && 2 * v[0] <= entry.size) {
                byte[] unicode = new byte[2 * v[0]];
                stream.readFully(unicode);
                secondaryDescription = trimNul(new String(unicode, StandardCharsets.UTF_16BE));
            }
            return true;
        }
        if (type.equals("mluc")) {
            int[] count = new int[1];
            int[] recordSize = new int[1];
            // The record size is read but not used, and at least one record is required.
            if (!StreamFieldReader.read(stream, count) || !StreamFieldReader.read(stream, recordSize) || count[0] < 1)
                return false;
            int[] language = new int[1];
            int[] length = new int[1];
            int[] offset = new int[1];
            if (!StreamFieldReader.read(stream, language) || !StreamFieldReader.read(stream, length)
                    || !StreamFieldReader.read(stream, offset) || length[0] < 0 || length[0] > entry.size)
                return false;
            byte[] text = new byte[length[0]];
            // The record's offset counts from the start of the tag.
            stream.seek((entry.offset & 0xffffffffL) + (offset[0] & 0xffffffffL));
            stream.readFully(text);
            primaryDescription = trimNul(new String(text, StandardCharsets.UTF_16BE));
            return true;
        }
        return false;
    }

    /**
     * Cuts the text at its first NUL, which drops any padding.
     */
    private static String trimNul(String s) {
        int end = s.indexOf('\0');
        return end < 0 ? s : s.substring(0, end);
    }
}
