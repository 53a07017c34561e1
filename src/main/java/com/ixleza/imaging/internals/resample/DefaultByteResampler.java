package com.ixleza.imaging.internals.resample;

/**
 * The default resample of 8-bit samples: bilinear.
 */
public class DefaultByteResampler extends BilinearByteResampler {
    public DefaultByteResampler(DefaultByteMap map) {
        // Adds nothing to the bilinear 8-bit resampler.
        super(map);
    }
}
