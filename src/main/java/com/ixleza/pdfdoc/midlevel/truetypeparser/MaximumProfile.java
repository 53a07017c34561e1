package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The maximum profile table (maxp) of a TrueType file: the number of glyphs.
 */
@AtalaInternal
public class MaximumProfile {
    public int version;
    public char numGlyphs;

    /**
     * Only version and glyph count are read, unsigned; null when readType returns false.
     */
    public static MaximumProfile fromStream(ImageInputStream stream) throws IOException {
        MaximumProfile m = new MaximumProfile();
        return TTFieldReader.readType(stream, m, "version", "numGlyphs") ? m : null;
    }
}
