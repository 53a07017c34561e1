/*
 * Holds the header facts a decoder reports; all fields are final, and the size is copied both in
 * and out, so no caller's Dimension is shared with this object.
 */
package com.ixleza.imaging.codec;

import com.ixleza.imaging.Dpi;
import com.ixleza.imaging.PixelFormat;

import java.awt.Dimension;

/**
 * What a decoder finds in an image's header: size, pixel format, resolution, compression and the
 * number of frames.
 */
public class ImageInfo {
    private final Dimension size;
    private final PixelFormat pixelFormat;
    private final Dpi resolution;
    private final int frameCount;
    /**
     * Format-specific compression description, or null; the JPEG decoder passes null and the PNG
     * decoder the value from its header.
     */
    private final Object compression;

    public ImageInfo(Dimension size, PixelFormat pixelFormat, Dpi resolution, int frameCount, Object compression) {
        this.size = new Dimension(size);
        this.pixelFormat = pixelFormat;
        this.resolution = resolution;
        this.frameCount = frameCount;
        this.compression = compression;
    }

    public Dimension getSize() {
        return new Dimension(size);
    }

    public PixelFormat getPixelFormat() {
        return pixelFormat;
    }

    public Dpi getResolution() {
        return resolution;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public Object getCompression() {
        return compression;
    }
}
