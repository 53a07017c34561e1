package com.fenrevia.image.gif;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.options.EncoderOptions;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes GIF images through the GIF writer of javax.imageio, which reduces the colours to a
 * palette itself.
 */
public class GifEncoder implements Encoder {

    /**
     * The options are never read, so any EncoderOptions is accepted, null included.
     */
    public GifEncoder(final EncoderOptions options) {
        // GifEncoderOptions holds no settings yet
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        // ImageIO.write returns false rather than throwing when no writer takes the image, so that
        // result is turned into an exception here.
        if (!ImageIO.write(image, "gif", outputStream)) {
            throw new IOException("No GIF writer accepts this image");
        }
    }
}
