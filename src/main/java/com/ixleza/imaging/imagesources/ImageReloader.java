package com.ixleza.imaging.imagesources;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.shared.Disposable;

/**
 * Brings back an image that was released from memory, for example from a file it was saved to.
 */
public interface ImageReloader extends Disposable {
    /**
     * The reloader is Disposable, so it is disposed apart from the images it returns.
     */
    AtalaImage reload();
}
