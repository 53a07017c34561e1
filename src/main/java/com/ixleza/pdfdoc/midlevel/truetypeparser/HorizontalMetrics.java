package com.ixleza.pdfdoc.midlevel.truetypeparser;

import com.ixleza.products.AtalaInternal;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * The horizontal metrics table (hmtx) of a TrueType file: advance width and left side bearing
 * of each glyph (the last advance width holds for the glyphs after the metrics).
 */
@AtalaInternal
public class HorizontalMetrics {
    /** The metrics of one glyph. */
    public static class LongHorMetric {
        public char advanceWidth;
        public short leftSideBearing;
    }

    public final LongHorMetric[] hMetrics;
    public final short[] leftSideBearings;

    /**
     * Reads at the table's offset and seeks back to the caller's position on success. Throws
     * IOException when the table ends early.
     */
    public HorizontalMetrics(ImageInputStream stream, TableDirectory table, int numberOfHMetrics, int numGlyphs)
            throws IOException {
        long saved = stream.getStreamPosition();
        stream.seek(table.offset);
        hMetrics = new LongHorMetric[numberOfHMetrics];
        for (int i = 0; i < numberOfHMetrics; i++) {
            LongHorMetric m = new LongHorMetric();
            if (!TTFieldReader.readType(stream, m, "advanceWidth", "leftSideBearing"))
                throw new IOException("hmtx table too short");
            hMetrics[i] = m;
        }
        // Glyphs past numberOfHMetrics store only a bearing: 100 glyphs with 60 metrics leave 40.
        // The count is clamped to 0 when numberOfHMetrics exceeds numGlyphs.
        leftSideBearings = new short[Math.max(0, numGlyphs - numberOfHMetrics)];
        // One-element array used to receive each value.
        short[] v = new short[1];
        for (int i = 0; i < leftSideBearings.length; i++) {
            if (!TTFieldReader.read(stream, v))
                throw new IOException("hmtx table too short");
            leftSideBearings[i] = v[0];
        }
        stream.seek(saved);
    }
}
