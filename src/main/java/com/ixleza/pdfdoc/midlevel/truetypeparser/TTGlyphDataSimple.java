package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The description of a simple glyph (one made of contours): the last point of each contour and
 * the instructions.
 */
@AtalaInternal
public class TTGlyphDataSimple extends TTGlyphData {
    public char[] endPtsOfContours;
    public byte[] instructions;

    @Override
    protected boolean finish(ImageInputStream imageStream) throws IOException {
        endPtsOfContours = new char[numberOfContours];
        char[] v = new char[1];
        for (int i = 0; i < endPtsOfContours.length; i++) {
            if (!TTFieldReader.read(imageStream, v))
                return false;
            endPtsOfContours[i] = v[0];
        }
        // The instruction length follows the contour end points.
        if (!TTFieldReader.read(imageStream, v))
            return false;
        instructions = new byte[v[0]];
        // Zero instructions count as read even at the end of the stream. Point flags and
        // coordinates are not read.
        return imageStream.read(instructions) == instructions.length || instructions.length == 0;
    }
}
