/*
 * Holds a font override for EPOS output: a PostScript font name plus size ranges. Each range gives
 * the printer character width, height and boldness to use. getRanges returns the live list, so
 * ranges are added through it, and writeOutTextBlock picks the last range whose span contains the
 * font size.
 */
package org.jpedal.render.output.epos;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores EPOS font values.
 */
public class EPosFont {
    private final String postscriptName;
    /**
     * Mutable and returned as is, so callers fill it after construction; order matters because
     * later matching ranges win.
     */
    private final List<Range> ranges = new ArrayList<>();

    public EPosFont(String postscriptName) {
        this.postscriptName = postscriptName;
    }

    public String getPostscriptName() {
        return postscriptName;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    /**
     * Stores ranges of values for a certain font which have specific width and height values.
     */
    public final static class Range {

        /**
         * Inclusive lower bound; maxSize below is the exclusive upper bound.
         */
        private final float minSize;
        private final float maxSize;
        private final int width;
        private final int height;
        private final boolean bold;

        public Range(float minSize, float maxSize, int width, int height, boolean bold) {
            this.minSize = minSize;
            this.maxSize = maxSize;
            this.width = width;
            this.height = height;
            this.bold = bold;
        }

        public float getMinSize() {
            return minSize;
        }

        public float getMaxSize() {
            return maxSize;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public boolean isBold() {
            return bold;
        }
    }
}
