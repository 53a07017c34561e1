package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * A command that works on a region of the image (the whole image when no region is set) and writes
 * its result into a new image of the source's size and format.
 */
public abstract class ImageRegionCommand extends ImageCommand {
    private Rectangle regionOfInterest;

    protected ImageRegionCommand() {
    }

    public Rectangle getRegionOfInterest() {
        // The region is copied on the way in and out, so callers cannot change it behind the
        // command.
        return regionOfInterest == null ? null : new Rectangle(regionOfInterest);
    }

    public void setRegionOfInterest(Rectangle value) {
        regionOfInterest = value == null ? null : new Rectangle(value);
    }

    @Override
    protected Rectangle getRegion(AtalaImage image) {
        Rectangle whole = super.getRegion(image);
        // An empty region counts as none and means the whole image.
        if (regionOfInterest == null || regionOfInterest.isEmpty())
            return whole;
        // The region is clipped to the image; a region wholly outside gives an empty rectangle.
        return whole.intersection(regionOfInterest);
    }

    @Override
    protected AtalaImage constructFinalImage(AtalaImage image) {
        // The new image has the source's size and format, so region commands write into a separate
        // image.
        return image.getAllocatedCopy(new Dimension(image.getWidth(), image.getHeight()));
    }
}
