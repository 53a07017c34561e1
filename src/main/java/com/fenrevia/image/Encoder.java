package com.fenrevia.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a BufferedImage in one image format.
 */
public interface Encoder {

    /**
     * When JDeli writes to a file, it closes the stream it opened after this returns. Streams
     * passed in by callers are not closed there.
     */
    void write(BufferedImage image, OutputStream outputStream) throws IOException;
}
