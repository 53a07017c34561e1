package com.ixleza.pdfdoc.repair;

import com.ixleza.products.AtalaInternal;

/**
 * A range of bytes of a damaged file that a repair skipped.
 */
@AtalaInternal
public class InvalidRange {
    private final long start;
    private long end;

    /**
     * Starts empty; the length is 0 until extended.
     */
    public InvalidRange(long start) {
        this.start = start;
        this.end = start;
    }

    public final long getStart() {
        return start;
    }

    /** Makes the range reach up to a position. */
    public final void extendTo(long position) {
        // Only grows, so the length is never negative.
        if (position > end)
            end = position;
    }

    public final long getLength() {
        return end - start;
    }
}
