/*
 * Metadata subclass whose only addition is setting its type to the PSD format.
 */
package com.fenrevia.image.psd.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Metadata of a PSD image.
 */
public class PsdMetadata extends Metadata {

    public PsdMetadata() {
        type = ImageFormat.PSD_IMAGE;
    }
}
