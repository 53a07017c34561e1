/*
 * Reads the leading post table fields through TTFieldReader.readType and yields null on failure.
 * italicAngle is a 16.16 fixed-point value kept in an int, and a nonzero isFixedPitch marks a
 * monospaced font.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The PostScript table (post) of a TrueType file, without its glyph names.
 */
@AtalaInternal
public class PostTable {
    public int version;
    public int italicAngle;
    public short underlinePosition;
    public short underlineThickness;
    public int isFixedPitch;

    public static PostTable fromStream(ImageInputStream stream) throws IOException {
        PostTable t = new PostTable();
        return TTFieldReader.readType(stream, t, "version", "italicAngle", "underlinePosition", "underlineThickness",
                "isFixedPitch") ? t : null;
    }
}
