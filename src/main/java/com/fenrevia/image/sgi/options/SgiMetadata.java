/*
 * Metadata subclass whose only addition is setting its type to the SGI format.
 */
package com.fenrevia.image.sgi.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Metadata of a SGI image.
 */
public class SgiMetadata extends Metadata {

    public SgiMetadata() {
        type = ImageFormat.SGI_IMAGE;
    }
}
