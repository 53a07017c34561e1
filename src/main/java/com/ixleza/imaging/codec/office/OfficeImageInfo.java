package com.ixleza.imaging.codec.office;

import com.ixleza.imaging.codec.ImageInfo;

/**
 * The image information of an office document, with the application the document belongs to.
 */
public class OfficeImageInfo extends ImageInfo {
    private final OfficeApplicationType applicationType;

    public OfficeImageInfo(ImageInfo info, OfficeApplicationType applicationType) {
        // Copies every field of info; the given object itself isn't kept.
        super(info.getSize(), info.getPixelFormat(), info.getResolution(), info.getFrameCount(), info.getCompression());
        this.applicationType = applicationType;
    }

    public OfficeApplicationType getApplicationType() {
        return applicationType;
    }
}
