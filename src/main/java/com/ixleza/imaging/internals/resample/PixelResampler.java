package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Computes one row of a resampled image from the source view.
 */
public interface PixelResampler {
    /** Writes row destY (destWidth pixels) of the result into destRow. */
    void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels);
}
