package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * A record of the naming table of a TrueType file; the parser fills in its text.
 */
@AtalaInternal
public class NameRecord {
    public short platformID;
    public short encodingID;
    public short languageID;
    public short nameID;
    public short stringLength;
    /**
     * Offset into the naming table's string storage.
     */
    public short stringOffset;
    /**
     * fromStream never sets this; it stays null until filled in.
     */
    public String value;

    public static NameRecord fromStream(ImageInputStream stream) throws IOException {
        NameRecord r = new NameRecord();
        return TTFieldReader.readType(stream, r, "platformID", "encodingID", "languageID", "nameID", "stringLength",
                "stringOffset") ? r : null;
    }

    @Override
    public String toString() {
        // Returns null while value is unset.
        return value;
    }
}
