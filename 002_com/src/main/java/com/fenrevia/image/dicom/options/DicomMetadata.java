package com.fenrevia.image.dicom.options;

import com.fenrevia.image.ImageFormat;
import com.fenrevia.image.metadata.Metadata;

/**
 * Set the metadata for a DICOM image
 */
public class DicomMetadata extends Metadata {

    /**
     * Fixes the format tag, so every instance reports DICOM_IMAGE.
     */
    public DicomMetadata() {
        type = ImageFormat.DICOM_IMAGE;
    }
}
