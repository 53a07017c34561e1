package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The offset table at the start of a TrueType file.
 */
@AtalaInternal
public class OffsetTable {
    /**
     * majorVersion and minorVersion together form the 32-bit sfnt version.
     */
    public short majorVersion;
    public short minorVersion;
    /**
     * Number of table directory entries that follow.
     */
    public short tableCount;
    public short searchRange;
    public short entrySelector;
    public short rangeShift;

    /** @return the table read at the stream position, or null at the end of the stream */
    public static OffsetTable fromStream(ImageInputStream stream) throws IOException {
        OffsetTable t = new OffsetTable();
        return TTFieldReader.readType(stream, t, "majorVersion", "minorVersion", "tableCount", "searchRange",
                "entrySelector", "rangeShift") ? t : null;
    }
}
