package com.ixleza.imaging.internals.resample;

/**
 * The default resample of 16-bit samples: bilinear.
 */
public class DefaultMultiByteResampler extends BilinearMultiByteResampler {
    public DefaultMultiByteResampler(DefaultMultiByteMap map) {
        // Adds nothing to the bilinear 16-bit resampler.
        super(map);
    }
}
