package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.stream.ImageInputStream;

/**
 * The glyph locations table (loca) of a TrueType file: the offset of each glyph in the glyf
 * table, and one more for the end of the last glyph.
 */
@AtalaInternal
public class TTGlyphLocations extends ArrayList<Integer> {
    private static final long serialVersionUID = 1L;

    /**
     * @param shortFormat true when the offsets are 16-bit values of half the offset
     */
    public static TTGlyphLocations fromStream(ImageInputStream stream, TableDirectory table, int numGlyphs,
            boolean shortFormat) throws IOException {
        TTGlyphLocations result = new TTGlyphLocations();
        long saved = stream.getStreamPosition();
        stream.seek(table.offset);
        // numGlyphs + 1 entries, so glyph i spans entry i up to entry i + 1.
        for (int i = 0; i <= numGlyphs; i++) {
            if (shortFormat) {
                char[] v = new char[1];
                if (!TTFieldReader.read(stream, v))
                    break;
                // Short offsets are stored halved: 0x0120 means byte 576.
                result.add(2 * (int) v[0]);
            } else {
                int[] v = new int[1];
                if (!TTFieldReader.read(stream, v))
                    break;
                result.add(v[0]);
            }
        }
        stream.seek(saved);
        return result;
    }
}
