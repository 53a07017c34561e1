/*
 * Fills the result one row at a time. Each row's scanline is acquired and handed to the resampler
 * to write in place, and progress is reported after each row.
 */
package com.ixleza.imaging.internals.resample;

import com.ixleza.imaging.ProgressEventHandler;
import com.ixleza.imaging.internals.BinaryImageView;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

/**
 * Runs a row resampler over every row of the result.
 */
public final class ResampleEngine {
    private ResampleEngine() {
    }

    public static void genericResample(int destHeight, int destWidth, PixelResampler resampler, BinaryImageView source,
            PixelAccessor dest, int bytesPerPixel, int channels, ProgressEventHandler progress, Object sender) {
        for (int y = 0; y < destHeight; y++) {
            // The resampler writes straight into the acquired scanline.
            resampler.resampleRow(source, y, destWidth, dest.acquireScanline(y), bytesPerPixel, channels);
            // If the progress handler asks to stop, the remaining rows are not computed.
            if (ProgressHelper.makeProgress(progress, sender, y + 1, destHeight))
                break;
        }
        // Released once, after the last row or after an early stop.
        dest.releaseScanline();
    }
}
