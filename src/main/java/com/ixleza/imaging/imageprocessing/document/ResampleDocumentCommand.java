/*
 * Converts the 1-bit image to an 8-bit gray copy and hands that copy to a ResampleCommand, with
 * the stored source rectangle, destination size and method and this command's progress handler.
 * The image that command returns becomes this command's result, and the gray copy is disposed once
 * it has run.
 */
package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.PixelFormat;
import com.ixleza.imaging.imageprocessing.ImageCommand;
import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.imaging.imageprocessing.ResampleCommand;
import com.ixleza.imaging.imageprocessing.ResampleMethod;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resamples a bilevel document image into 8-bit gray, so that thin strokes stay visible as gray
 * when the page is made smaller: the region is read as gray levels and area-averaged when
 * shrinking (interpolated when growing).
 */
public class ResampleDocumentCommand extends ImageCommand {
    private static final PixelFormat[] supportedFormats = { PixelFormat.PIXEL_1BPP_INDEXED };

    private final Rectangle sourceRect;
    private final Dimension destSize;
    private final ResampleMethod method;

    public ResampleDocumentCommand(Rectangle sourceRect, Dimension destSize, ResampleMethod method) {
        if (sourceRect == null || destSize == null || destSize.width < 1 || destSize.height < 1)
            throw new IllegalArgumentException();
        this.sourceRect = new Rectangle(sourceRect);
        this.destSize = new Dimension(destSize);
        this.method = method;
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
        AtalaImage gray = source.getChangedPixelFormat(PixelFormat.PIXEL_8BPP_GRAYSCALE);
        try {
            ResampleMethod use = method;
            // DEFAULT chooses by size: 2000 x 3000 to 500 x 750 shrinks both ways and gets
            // AREA_AVERAGE. Any growth in either dimension, such as 500 to 1000 wide, gets
            // BILINEAR.
            if (use == ResampleMethod.DEFAULT)
                use = destSize.width <= sourceRect.width && destSize.height <= sourceRect.height
                        ? ResampleMethod.AREA_AVERAGE : ResampleMethod.BILINEAR;
            ResampleCommand resample = new ResampleCommand(sourceRect, destSize, use);
            resample.setProgress(getProgress());
            return resample.apply(gray).getImage();
        } finally {
            // The finally block frees the gray copy even when the resample throws.
            gray.dispose();
        }
    }
}
