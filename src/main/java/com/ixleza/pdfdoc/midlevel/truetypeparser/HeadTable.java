/*
 * Fills a HeadTable by giving TTFieldReader.readType the instance and the names of its fields. A
 * failed read yields null instead of a partly filled table. The strings must match the field names
 * exactly, so renaming a field means changing its string too. created and modified are longs
 * because the format stores both dates as 64-bit values.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The font header table (head) of a TrueType file.
 */
@AtalaInternal
public class HeadTable {
    public int version;
    public int fontRevision;
    public int checkSumAdjustment;
    public int magicNumber;
    public short flags;
    public short unitsPerEm;
    public long created;
    public long modified;
    public short xMin;
    public short yMin;
    public short xMax;
    public short yMax;
    public short macStyle;
    public short lowestRecPPEM;
    public short fontDirectionHint;
    public short indexToLocFormat;
    public short glyphDataFormat;

    public static HeadTable fromStream(ImageInputStream stream) throws IOException {
        HeadTable t = new HeadTable();
        return TTFieldReader.readType(stream, t, "version", "fontRevision", "checkSumAdjustment", "magicNumber", "flags",
                "unitsPerEm", "created", "modified", "xMin", "yMin", "xMax", "yMax", "macStyle", "lowestRecPPEM",
                "fontDirectionHint", "indexToLocFormat", "glyphDataFormat") ? t : null;
    }
}
