package com.fenrevia.image.metadata;

import com.fenrevia.image.ImageFormat;

/**
 * Information about an image file: its format here, and the format's own fields in the subclass.
 */
public class Metadata {

    /**
     * This stays UNSUPPORTED_IMAGE until a subclass constructor or the one-argument constructor
     * sets it.
     */
    protected ImageFormat type = ImageFormat.UNSUPPORTED_IMAGE;

    public Metadata() {
        // the subclass sets its format
    }

    public Metadata(final ImageFormat type) {
        this.type = type;
    }

    public ImageFormat getType() {
        return type;
    }
}
