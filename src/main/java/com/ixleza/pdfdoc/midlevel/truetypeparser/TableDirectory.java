package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/**
 * An entry of the table directory of a TrueType file: a table's tag, checksum, offset and length.
 */
@AtalaInternal
public class TableDirectory {
    public byte[] tag = new byte[4];
    public String tagString;
    public int checkSum;
    public int offset;
    public int length;

    /** @return the entry read at the stream position, or null at the end of the stream */
    public static TableDirectory fromStream(ImageInputStream stream) throws IOException {
        TableDirectory d = new TableDirectory();
        if (!TTFieldReader.readType(stream, d, "tag", "checkSum", "offset", "length"))
            return null;
        // ISO-8859-1 maps each tag byte to one char, so the tag is always four chars, trailing
        // spaces included.
        d.tagString = new String(d.tag, StandardCharsets.ISO_8859_1);
        return d;
    }

    /** True for the directory entry of the naming table. */
    public boolean isNameEntry() {
        // Exact, case-sensitive four-char match.
        return "name".equals(tagString);
    }

    @Override
    public String toString() {
        // Gives text such as name@412+1024.
        return tagString + "@" + offset + "+" + length;
    }
}
