/*
 * Wraps an image for an image annotation; the image field is transient, so after deserialization
 * getImage returns null.
 */
package com.ixleza.annotate;

import com.ixleza.imaging.AtalaImage;

import java.io.Serializable;

/**
 * The image an image annotation holds.
 */
public class AnnotationImage implements Serializable {
    private static final long serialVersionUID = 1L;
    private transient AtalaImage image;

    public AnnotationImage(AtalaImage image) {
        this.image = image;
    }

    public AtalaImage getImage() {
        return image;
    }
}
