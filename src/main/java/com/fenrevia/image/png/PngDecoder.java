package com.fenrevia.image.png;

import com.fenrevia.image.ImageIODecoder;

/**
 * Reads PNG images through the PNG reader of javax.imageio.
 */
public class PngDecoder extends ImageIODecoder {

    public PngDecoder() {
        // All decoding is left to ImageIODecoder with this format name.
        super("PNG");
    }
}
