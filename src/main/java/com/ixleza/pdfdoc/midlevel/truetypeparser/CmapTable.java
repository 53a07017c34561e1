/*
 * Must be called with the stream at the start of the cmap table, because subtable offsets are
 * taken from there. The first pass peeks at each encoding record's subtable format. It keeps the
 * first format 4 subtable on a Unicode platform and encoding, and otherwise the first format 0
 * subtable of any platform. Only the chosen subtable is loaded, and mapToGlyphID then looks
 * characters up in whichever form was filled.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The character to glyph index mapping table (cmap) of a TrueType file, from its Unicode BMP
 * subtable (format 4) or else its byte encoding subtable (format 0).
 */
@AtalaInternal
public class CmapTable {
    private int[] endCode = new int[0];
    private int[] startCode = new int[0];
    private int[] idDelta = new int[0];
    private int[] idRangeOffset = new int[0];
    private int[] glyphIds = new int[0];
    private int[] byteGlyphs;

    public static CmapTable fromStream(ImageInputStream stream) throws IOException {
        long start = stream.getStreamPosition();
        CmapTable t = new CmapTable();
        int version = stream.readUnsignedShort();
        int count = stream.readUnsignedShort();
        // A nonzero version yields null with the stream left 4 bytes past the start.
        if (version != 0)
            return null;
        long format4 = -1;
        long format0 = -1;
        for (int i = 0; i < count; i++) {
            int platform = stream.readUnsignedShort();
            int encoding = stream.readUnsignedShort();
            long offset = stream.readUnsignedInt();
            // Peeks at the subtable's format, then returns to the records so the loop can go on.
            long saved = stream.getStreamPosition();
            stream.seek(start + offset);
            int format = stream.readUnsignedShort();
            stream.seek(saved);
            boolean unicode = platform == 0 || (platform == 3 && (encoding == 1 || encoding == 0));
            if (format == 4 && unicode && format4 < 0)
                format4 = start + offset;
            if (format == 0 && format0 < 0)
                format0 = start + offset;
        }
        if (format4 >= 0) {
            stream.seek(format4);
            // Skips the format and language fields, halves segCountX2 and skips searchRange,
            // entrySelector and rangeShift.
            stream.readUnsignedShort();
            int length = stream.readUnsignedShort();
            stream.readUnsignedShort();
            int segCount = stream.readUnsignedShort() / 2;
            stream.skipBytes(6);
            t.endCode = readShorts(stream, segCount);
            // This is the reserved pad between endCode and startCode.
            stream.readUnsignedShort();
            t.startCode = readShorts(stream, segCount);
            t.idDelta = readShorts(stream, segCount);
            t.idRangeOffset = readShorts(stream, segCount);
            // The rest of the subtable is the glyph index array. For example, length 56 with 3
            // segments gives (56 - 16 - 24) / 2 = 8 entries.
            int rest = Math.max(0, (length - 16 - 8 * segCount) / 2);
            t.glyphIds = readShorts(stream, rest);
        } else if (format0 >= 0) {
            // This skips the 6-byte format, length and language header ahead of the 256 glyph
            // bytes.
            stream.seek(format0 + 6);
            t.byteGlyphs = new int[256];
            for (int i = 0; i < 256; i++)
                t.byteGlyphs[i] = stream.readUnsignedByte();
        } else {
            return null;
        }
        return t;
    }

    private static int[] readShorts(ImageInputStream stream, int n) throws IOException {
        int[] r = new int[n];
        for (int i = 0; i < n; i++)
            r[i] = stream.readUnsignedShort();
        return r;
    }

    /** @return the glyph index of a character, or 0 (the missing glyph) */
    public int mapToGlyphID(char c) {
        if (byteGlyphs != null)
            return c < 256 ? byteGlyphs[c] : 0;
        // Segments are in rising endCode order. The first segment ending at or after c decides the
        // result, and c below that segment's start is unmapped.
        for (int i = 0; i < endCode.length; i++) {
            if (c > endCode[i])
                continue;
            if (c < startCode[i])
                return 0;
            if (idRangeOffset[i] == 0)
                return (c + idDelta[i]) & 0xffff;
            // idRangeOffset counts bytes from its own slot, and glyphIds begins right after the
            // last slot, so this subtracts the slots that remain. For example, with 2 segments, i
            // 0, idRangeOffset 4 and c one past the start, the index is 2 + 1 - 2 = 1.
            int index = idRangeOffset[i] / 2 + (c - startCode[i]) - (endCode.length - i);
            if (index < 0 || index >= glyphIds.length || glyphIds[index] == 0)
                return 0;
            return (glyphIds[index] + idDelta[i]) & 0xffff;
        }
        return 0;
    }
}
