package com.fenrevia.image.heic.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Exif;
import com.fenrevia.image.metadata.Metadata;

/**
 * Metadata of a HEIC image: its Exif block, if it has one.
 */
public class HeicMetadata extends Metadata {

    /**
     * Null until setExif is called, and still null when it is given null.
     */
    private Exif exif;

    public HeicMetadata() {
        type = ImageFormat.HEIC_IMAGE;
    }

    public void setExif(final Exif exif) {
        this.exif = exif;
    }
}
