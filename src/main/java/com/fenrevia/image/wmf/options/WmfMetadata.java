/*
 * Tags metadata as WMF by setting the inherited type to the WMF image format.
 */
package com.fenrevia.image.wmf.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Metadata of a WMF image.
 */
public class WmfMetadata extends Metadata {

    public WmfMetadata() {
        type = ImageFormat.WMF_IMAGE;
    }
}
