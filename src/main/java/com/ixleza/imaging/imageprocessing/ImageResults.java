package com.ixleza.imaging.imageprocessing;

import com.ixleza.imaging.AtalaImage;

/**
 * What an {@link ImageCommand} gives back: the resulting image, and in subclasses what else the
 * command found.
 */
public class ImageResults {
    /**
     * ImageCommand.apply always sets this, replacing anything a command put here.
     */
    private AtalaImage image;

    public ImageResults() {
    }

    public ImageResults(AtalaImage image) {
        this.image = image;
    }

    public AtalaImage getImage() {
        return image;
    }

    public void setImage(AtalaImage value) {
        image = value;
    }
}
