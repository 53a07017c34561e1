package com.fenrevia.image.webp;

import com.fenrevia.image.ImageIODecoder;

/**
 * Reads WebP images through the javax.imageio reader plug-in for WebP that the build adds.
 */
public class WebpDecoder extends ImageIODecoder {

    public WebpDecoder() {
        // Reading relies on a javax.imageio reader registered under this format name.
        super("WebP");
    }
}
