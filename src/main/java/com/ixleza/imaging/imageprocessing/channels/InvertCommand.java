/*
 * Inverts the image in place by complementing the raw bytes of each scanline through a pixel
 * accessor, skipping the alpha bytes of formats with alpha. It walks every row of the image
 * whatever the region, and no palette is touched, so an indexed image shows the colours of the
 * complemented indexes. A cancelled progress report stops it with the remaining rows left as they
 * were.
 */
package com.ixleza.imaging.imageprocessing.channels;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.PixelFormatUtilities;
import com.ixleza.imaging.imageprocessing.ImageCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.internals.ProgressHelper;
import com.ixleza.imaging.memory.PixelAccessor;

import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Inverts the pixels of an image in place: every bit of the pixel values, apart from alpha.
 * Indexed images get the complement of their indexes.
 */
public class InvertCommand extends ImageCommand {
    private static final PixelFormat[] supportedFormats = { PixelFormat.PIXEL_1BPP_INDEXED,
            PixelFormat.PIXEL_4BPP_INDEXED, PixelFormat.PIXEL_8BPP_INDEXED, PixelFormat.PIXEL_8BPP_GRAYSCALE,
            PixelFormat.PIXEL_16BPP_GRAYSCALE, PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA, PixelFormat.PIXEL_24BPP_BGR,
            PixelFormat.PIXEL_32BPP_BGR, PixelFormat.PIXEL_32BPP_BGRA, PixelFormat.PIXEL_48BPP_BGR,
            PixelFormat.PIXEL_64BPP_BGRA, PixelFormat.PIXEL_32BPP_CMYK };

    public InvertCommand() {
    }

    @Override
    public PixelFormat[] getSupportedPixelFormats() {
        return supportedFormats;
    }

    @Override
    protected void verifyProperties(AtalaImage image) {
    }

    @Override
    protected AtalaImage performActualCommand(AtalaImage source, AtalaImage dest, Rectangle region,
            AtomicReference<ImageResults> results) {
        PixelFormat format = source.getPixelFormat();
        int bits = PixelFormatUtilities.bitsPerPixel(format);
        // This counts the bytes that hold pixels: for a 1-bit row 10 wide, (10 + 7) / 8 = 2, and
        // the unused low bits of the last byte are flipped too.
        int rowBytes = (source.getWidth() * bits + 7) / 8;
        int alphaByte = -1;
        int alphaBytes = 0;
        if (PixelFormatUtilities.hasAlpha(format)) {
            alphaBytes = PixelFormatUtilities.bitsPerChannel(format) / 8;
            // Alpha is taken as the last channel of a pixel: with 8-bit channels, 32BPP_BGRA gives
            // alphaByte 3 of 4. With 16-bit channels, 64BPP_BGRA gives alphaByte 6, so bytes 6 and
            // 7 of each 8 are skipped.
            alphaByte = bits / 8 - alphaBytes;
        }
        PixelAccessor accessor = source.getPixelMemory().acquirePixelAccessor();
        try {
            for (int y = 0; y < source.getHeight(); y++) {
                byte[] row = accessor.acquireScanline(y);
                for (int i = 0; i < rowBytes; i++) {
                    // alphaByte stays -1 without alpha, so every byte is flipped, CMYK included.
                    if (alphaByte >= 0 && i % (bits / 8) >= alphaByte)
                        continue;
                    row[i] = (byte) ~row[i];
                }
                if (ProgressHelper.makeProgress(getProgress(), this, y + 1, source.getHeight()))
                    break;
            }
        } finally {
            accessor.release();
        }
        return source;
    }
}
