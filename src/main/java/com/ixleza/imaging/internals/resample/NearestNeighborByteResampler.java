/*
 * Copies, for each result pixel, the bytes of the source pixel nearest to it, taken from the
 * source row that the map picks for the result row.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.internals.BinaryImageView;

/**
 * Nearest-neighbour resampling of whole-byte pixels (any number of bytes per pixel).
 */
public class NearestNeighborByteResampler implements PixelResampler {
    protected final NearestNeighborMap map;

    public NearestNeighborByteResampler(NearestNeighborMap map) {
        this.map = map;
    }

    @Override
    public void resampleRow(BinaryImageView source, int destY, int destWidth, byte[] destRow, int bytesPerPixel, int channels) {
        // One source row serves the whole result row.
        byte[] row = source.getRow(map.yMap[destY]);
        // For each pixel, bytesPerPixel bytes are copied from the offset the view gives for the
        // mapped source column.
        for (int x = 0; x < destWidth; x++)
            System.arraycopy(row, source.offsetOf(map.xMap[x]), destRow, x * bytesPerPixel, bytesPerPixel);
    }
}
