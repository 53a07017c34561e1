package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.IncompatiblePixelFormatException;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.ProgressEventHandler;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An operation on an image. {@link #apply(AtalaImage)} checks the command's settings against the
 * image, brings the image into a pixel format the command supports, lets the command build its
 * result image and do its work over the whole image, and returns the result.
 */
public abstract class ImageCommand {
    private ProgressEventHandler progress;

    protected ImageCommand() {
    }

    public ProgressEventHandler getProgress() {
        return progress;
    }

    public void setProgress(ProgressEventHandler value) {
        progress = value;
    }

    /** The pixel formats the command works on. */
    public abstract PixelFormat[] getSupportedPixelFormats();

    /** Checks the command's settings against the image; throws when they do not fit. */
    protected abstract void verifyProperties(AtalaImage image);

    /**
     * Does the work on source within the region; writes into dest when the command built one, and
     * returns the result image, or null when the result is dest.
     */
    protected abstract AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle region,
            AtomicReference<ImageResults> results);

    /** The image the result is written into, or null when the command makes its own. */
    protected AtalaImage constructFinalImage(AtalaImage image) {
        return null;
    }

    /** The pixel format to work in: the image's own; commands that convert images choose another. */
    protected PixelFormat selectPreferredPixelFormat(AtalaImage image, PixelFormat source, PixelFormat[] preferred) {
        return source;
    }

    /** The region the command works on: the whole image. */
    protected Rectangle getRegion(AtalaImage image) {
        // The region starts at (0, 0) and spans the full width and height.
        return new Rectangle(0, 0, image.getWidth(), image.getHeight());
    }

    private static boolean isSupported(PixelFormat format, PixelFormat[] formats) {
        for (PixelFormat f : formats) {
            if (f == format)
                return true;
        }
        return false;
    }

    /** Applies the command to the image; the image itself is left as it was unless the command works in place. */
    public ImageResults apply(AtalaImage image) {
        if (image == null)
            throw new IllegalArgumentException("image");
        // Settings are checked before any conversion, so a bad setting costs no copy of the image.
        verifyProperties(image);
        PixelFormat[] supported = getSupportedPixelFormats();
        PixelFormat format = selectPreferredPixelFormat(image, image.getPixelFormat(), supported);
        // This check runs after the subclass chooses, so a choice outside the supported formats
        // still throws.
        if (!isSupported(format, supported))
            throw new IncompatiblePixelFormatException(image.getPixelFormat().toString());
        // Converts only when needed; otherwise the command works on the caller's image itself.
        AtalaImage source = format == image.getPixelFormat() ? image : image.getChangedPixelFormat(format);
        AtalaImage dest = constructFinalImage(source);
        AtomicReference<ImageResults> results = new AtomicReference<ImageResults>();
        AtalaImage returned = performActualCommand(source, dest, getRegion(source), results);
        // The result is what the command returned, else dest, else the possibly converted source,
        // for commands that work in place.
        AtalaImage result = returned != null ? returned : dest != null ? dest : source;
        // A converted copy is disposed unless it became the result. The caller's own image is
        // never disposed here.
        if (source != image && source != result)
            source.dispose();
        // A command that reports nothing still yields an ImageResults, and its image is always set
        // here.
        ImageResults r = results.get() != null ? results.get() : new ImageResults();
        r.setImage(result);
        return r;
    }
}
