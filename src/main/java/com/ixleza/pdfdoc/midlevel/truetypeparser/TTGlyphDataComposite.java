/*
 * Reads a composite glyph's component records after the common glyph header and collects only each
 * component's glyph index. The rest of each record is skipped.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.stream.ImageInputStream;

/**
 * The description of a composite glyph: the glyphs it is made of.
 */
@AtalaInternal
public class TTGlyphDataComposite extends TTGlyphData {
    private static final int ARG_1_AND_2_ARE_WORDS = 0x0001;
    private static final int WE_HAVE_A_SCALE = 0x0008;
    private static final int MORE_COMPONENTS = 0x0020;
    private static final int WE_HAVE_AN_X_AND_Y_SCALE = 0x0040;
    private static final int WE_HAVE_A_TWO_BY_TWO = 0x0080;

    public final List<Integer> componentGlyphIds = new ArrayList<Integer>();

    @Override
    protected boolean finish(ImageInputStream imageStream) throws IOException {
        char[] v = new char[1];
        int flags;
        do {
            if (!TTFieldReader.read(imageStream, v))
                return false;
            flags = v[0];
            if (!TTFieldReader.read(imageStream, v))
                return false;
            componentGlyphIds.add((int) v[0]);
            // Arguments take 4 bytes as words or 2 as bytes, and then at most one transform: 2, 4
            // or 8 bytes. For example, flags 0x0021 skip 4 bytes and ask for another component.
            int skip = (flags & ARG_1_AND_2_ARE_WORDS) != 0 ? 4 : 2;
            if ((flags & WE_HAVE_A_SCALE) != 0)
                skip += 2;
            else if ((flags & WE_HAVE_AN_X_AND_Y_SCALE) != 0)
                skip += 4;
            else if ((flags & WE_HAVE_A_TWO_BY_TWO) != 0)
                skip += 8;
            // A short skip or read at any step returns false, leaving componentGlyphIds with the
            // components read so far.
            if (imageStream.skipBytes(skip) != skip)
                return false;
        } while ((flags & MORE_COMPONENTS) != 0);
        return true;
    }
}
