/*
 * Lets the palette area-average sampler serve as a row resampler. The bytesPerPixel and channels
 * arguments are not passed on.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * A {@link PaletteWeightedSampler} as a row resampler.
 */
public class WeightedSamplerSource implements PixelResampler {
    private final PaletteWeightedSampler sampler;

    public WeightedSamplerSource(PaletteWeightedSampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        // Each pixel is written as blue, green and red bytes, three per pixel, whatever
        // bytesPerPixel says.
        sampler.sampleRow(source, destY, destWidth, destRow);
    }
}
