/*
 * Fills the OS/2 fields through TTFieldReader.readType and yields null on failure, stopping at
 * usLastCharIndex. The arrays are allocated with their lengths up front: 8 shorts, 10 panose
 * bytes, 4 range ints and 4 vendor bytes. The char fields hold unsigned 16-bit values. Every
 * string must match a field name.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The OS/2 and Windows metrics table of a TrueType file, up to the character index range.
 */
@AtalaInternal
public class Os2Table {
    public char version;
    public short xAvgCharWidth;
    public char usWeightClass;
    public char usWidthClass;
    public short fsType;
    public short[] subscriptAndSuperscript = new short[8];
    public short yStrikeoutSize;
    public short yStrikeoutPosition;
    public short sFamilyClass;
    public byte[] panose = new byte[10];
    public int[] ulUnicodeRange = new int[4];
    public byte[] achVendID = new byte[4];
    public char fsSelection;
    public char usFirstCharIndex;
    public char usLastCharIndex;

    public static Os2Table fromStream(ImageInputStream stream) throws IOException {
        Os2Table t = new Os2Table();
        return TTFieldReader.readType(stream, t, "version", "xAvgCharWidth", "usWeightClass", "usWidthClass", "fsType",
                "subscriptAndSuperscript", "yStrikeoutSize", "yStrikeoutPosition", "sFamilyClass", "panose",
                "ulUnicodeRange", "achVendID", "fsSelection", "usFirstCharIndex", "usLastCharIndex") ? t : null;
    }
}
