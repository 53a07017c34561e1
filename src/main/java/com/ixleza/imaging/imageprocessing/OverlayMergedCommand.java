/*
 * Merges a 1-bit overlay into the 1-bit image in place, a scanline at a time. performActualCommand
 * clips the overlay to the image and picks an OR or XOR BitRowMerger. It hands the merger the
 * image row for writing, the overlay row for reading, and the bit offset in each. apply throws for
 * an image that is not 1-bit, and verifyProperties does the same for the overlay, so both rows
 * hold one bit per pixel.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Merges a 1-bit overlay image into the 1-bit image the command is applied to, at a position, in
 * place: each bit under the overlay becomes the OR or the XOR of itself and the overlay's bit.
 */
public class OverlayMergedCommand extends ImageCommand {
    /** How an overlay bit is merged with the bit under it. */
    public enum MergeMode {
        OR, XOR
    }

    private static final PixelFormat[] supportedFormats = { PixelFormat.PIXEL_1BPP_INDEXED };

    private final AtalaImage overlay;
    private final Point position;
    private final MergeMode mode;

    public OverlayMergedCommand(AtalaImage overlay, Point position, MergeMode mode) {
        if (overlay == null || position == null || mode == null)
            throw new IllegalArgumentException();
        this.overlay = overlay;
        this.position = new Point(position);
        this.mode = mode;
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
        if (overlay.getPixelFormat() != PixelFormat.PIXEL_1BPP_INDEXED)
            throw new IncompatiblePixelFormatException(overlay.getPixelFormat().toString());
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle region,
            AtomicReference<ImageResults> results) {
        Rectangle area = region.intersection(
                new Rectangle(position.x, position.y, overlay.getWidth(), overlay.getHeight()));
        // An overlay that is clipped away returns before any pixel accessor is acquired.
        if (area.isEmpty())
            return source;
        BitRowMerger merger = mode == MergeMode.XOR ? new XorBitRowMerger(this) : new OrBitRowMerger(this);
        PixelAccessor target = source.getPixelMemory().acquirePixelAccessor();
        PixelAccessor top = overlay.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = area.y; y < area.y + area.height; y++) {
                // For example, an overlay 10 wide at x = -3 on a 100-wide image gives area.x = 0
                // and width 7, so overlay bits 3 to 9 go into image bits 0 to 6.
                merger.merge(target.acquireScanline(y), top.getReadOnlyScanline(y - position.y), area.x,
                        area.x - position.x, area.width);
                if (ProgressHelper.makeProgress(getProgress(), this, y - area.y + 1, area.height))
                    break;
            }
        } finally {
            // Both accessors are released even when a merge throws or a cancelled progress report
            // ends the loop, which leaves the remaining rows unmerged.
            top.release();
            target.release();
        }
        return source;
    }
}
