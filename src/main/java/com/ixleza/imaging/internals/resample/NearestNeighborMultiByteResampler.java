package com.ixleza.imaging.internals.resample;

/**
 * Nearest-neighbour resampling of pixels with 16-bit samples: whole pixels are copied, as for bytes.
 */
public class NearestNeighborMultiByteResampler extends NearestNeighborByteResampler {
    /**
     * Copying whole pixels already keeps 16-bit samples intact.
     */
    public NearestNeighborMultiByteResampler(NearestNeighborMap map) {
        super(map);
    }
}
