package com.fenrevia.image.bmp;

import com.fenrevia.image.ImageIODecoder;

/**
 * Reads BMP images through the BMP reader of javax.imageio.
 */
public class BmpDecoder extends ImageIODecoder {

    /**
     * The format name passed on selects the javax.imageio reader.
     */
    public BmpDecoder() {
        super("BMP");
    }
}
