/*
 * Enumerates image formats, including animated and multi-frame variants, whose string form is the
 * lower-case constant name.
 */
package com.fenrevia.image;

public enum ImageFormat {
    BMP_IMAGE, DICOM_IMAGE, EMF_IMAGE, GIF_IMAGE, JPEG_IMAGE, JPEG2000_IMAGE,
    PNG_IMAGE, PSD_IMAGE, SGI_IMAGE, TIFF_IMAGE, WEBP_IMAGE, WMF_IMAGE, UNSUPPORTED_IMAGE,
    ANIMATED_GIF, HEIC_IMAGE, HEIC_MULTI_FRAME_IMAGE;

    @Override
    public String toString() {
        return super.toString().toLowerCase();
    }

}
