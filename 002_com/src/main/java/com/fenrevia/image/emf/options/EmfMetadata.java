package com.fenrevia.image.emf.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Set the metadata for an EMF image
 */
public class EmfMetadata extends Metadata {

    /**
     * Fixes the format tag, so every instance reports EMF_IMAGE.
     */
    public EmfMetadata() {
        type = ImageFormat.EMF_IMAGE;
    }
}
