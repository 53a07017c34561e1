/*
 * Reads the naming table's format, record count and string storage offset through
 * TTFieldReader.readType, and yields null when that read fails.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The header of the naming table of a TrueType file.
 */
@AtalaInternal
public class NameTableHeader {
    public short format;
    public short nrCount;
    public short storageOffset;

    public static NameTableHeader fromStream(ImageInputStream stream) throws IOException {
        NameTableHeader h = new NameTableHeader();
        return TTFieldReader.readType(stream, h, "format", "nrCount", "storageOffset") ? h : null;
    }
}
