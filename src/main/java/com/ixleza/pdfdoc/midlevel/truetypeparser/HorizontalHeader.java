/*
 * Fills the hhea fields through TTFieldReader.readType and yields null when it reports failure.
 * Each string must match a field name. The char fields hold unsigned 16-bit values, since Java's
 * char is unsigned. numberOfHMetrics is the count of full metric pairs that precede the bare left
 * side bearings in hmtx.
 */
package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The horizontal header table (hhea) of a TrueType file.
 */
@AtalaInternal
public class HorizontalHeader {
    public int version;
    public short ascender;
    public short descender;
    public short lineGap;
    public char advanceWidthMax;
    public short minLeftSideBearing;
    public short minRightSideBearing;
    public short xMaxExtent;
    public short caretSlopeRise;
    public short caretSlopeRun;
    public short caretOffset;
    public short[] reserved = new short[4];
    public short metricDataFormat;
    public char numberOfHMetrics;

    public static HorizontalHeader fromStream(ImageInputStream stream) throws IOException {
        HorizontalHeader h = new HorizontalHeader();
        return TTFieldReader.readType(stream, h, "version", "ascender", "descender", "lineGap", "advanceWidthMax",
                "minLeftSideBearing", "minRightSideBearing", "xMaxExtent", "caretSlopeRise", "caretSlopeRun",
                "caretOffset", "reserved", "metricDataFormat", "numberOfHMetrics") ? h : null;
    }
}
