package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;

/**
 * A sequence of images handed out one at a time: each image is acquired, used and released.
 */
public abstract class ImageSource {

    /**
     * Callers check hasMoreImages before acquireNext, and hand each image back through release.
     */
    protected ImageSource() {
    }

    /** Whether another image can be acquired. */
    public abstract boolean hasMoreImages();

    /** The next image of the sequence. */
    public abstract AtalaImage acquireNext();

    /** Gives back an image acquired from this source. */
    public abstract void release(AtalaImage image);

    /** Whether the number of images is known before they are all acquired. */
    public abstract boolean getTotalImagesKnown();

    /** The number of images, when known. */
    public abstract int getTotalImages();
}
