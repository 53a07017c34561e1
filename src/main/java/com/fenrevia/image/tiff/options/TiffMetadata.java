package com.fenrevia.image.tiff.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Metadata of a TIFF image.
 */
public class TiffMetadata extends Metadata {

    public TiffMetadata() {
        type = ImageFormat.TIFF_IMAGE;
    }
}
