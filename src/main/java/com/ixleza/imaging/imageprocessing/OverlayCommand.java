/*
 * Blends an overlay image onto the image in place, one pixel at a time through getPixelColor and
 * setPixelColor. apply passes the whole image as the region and no destination image, as
 * constructFinalImage is not overridden, and the method returns source, so the result is the image
 * passed in. selectPreferredPixelFormat keeps the image's own format, so apply throws for a format
 * outside the list instead of converting.
 */
package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.Color;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.internals.ProgressHelper;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Draws an overlay image onto the image the command is applied to, at a position, in place. Overlay
 * pixels with alpha are blended with the pixels under them by their alpha.
 */
public class OverlayCommand extends ImageCommand {
    private static final PixelFormat[] supportedFormats = { PixelFormat.PIXEL_8BPP_GRAYSCALE,
            PixelFormat.PIXEL_16BPP_GRAYSCALE, PixelFormat.PIXEL_24BPP_BGR, PixelFormat.PIXEL_32BPP_BGR,
            PixelFormat.PIXEL_32BPP_BGRA, PixelFormat.PIXEL_48BPP_BGR, PixelFormat.PIXEL_64BPP_BGRA };

    private final AtalaImage overlay;
    private final Point position;

    public OverlayCommand(AtalaImage overlay, Point position) {
        if (overlay == null || position == null)
            throw new IllegalArgumentException();
        this.overlay = overlay;
        this.position = new Point(position);
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle region,
            AtomicReference<ImageResults> results) {
        // Only pixels covered by both the image and the overlay at its position are visited, so an
        // overlay partly off the image, or at a negative position, is clipped here.
        Rectangle area = region.intersection(
                new Rectangle(position.x, position.y, overlay.getWidth(), overlay.getHeight()));
        for (int y = area.y; y < area.y + area.height; y++) {
            for (int x = area.x; x < area.x + area.width; x++) {
                Color top = overlay.getPixelColor(x - position.x, y - position.y);
                Color under = source.getPixelColor(x, y);
                // The top alpha is the weight: alpha 128 gives about 0.502, so a top red of 200
                // over 100 becomes round(100.39 + 49.80) = 150, and the result alpha is the larger
                // of the two.
                double a = top.getA() / 255.0;
                source.setPixelColor(x, y, new Color(Math.max(top.getA(), under.getA()),
                        (int) Math.round(top.getR() * a + under.getR() * (1 - a)),
                        (int) Math.round(top.getG() * a + under.getG() * (1 - a)),
                        (int) Math.round(top.getB() * a + under.getB() * (1 - a))));
            }
            if (ProgressHelper.makeProgress(getProgress(), this, y - area.y + 1, area.height))
                break;
        }
        return source;
    }
}
