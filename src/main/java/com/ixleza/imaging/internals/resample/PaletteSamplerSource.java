/*
 * Lets the nearest-neighbour palette sampler serve as a row resampler. The bytesPerPixel and
 * channels arguments are not passed on.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * A {@link PaletteSampler} as a row resampler.
 */
public class PaletteSamplerSource implements PixelResampler {
    private final PaletteSampler sampler;

    public PaletteSamplerSource(PaletteSampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        // The sampler always writes three bytes per pixel, in the order blue, green, red.
        sampler.sampleRow(source, destY, destWidth, destRow);
    }
}
