/*
 * Stand-in: writing HEIC needs an HEVC (H.265) picture encoder, which no package served from
 * Maven Central or Debian provides for Java; this stand-in refuses every write.
 */
package com.fenrevia.image.heic;

import com.fenrevia.image.Encoder;
import com.fenrevia.image.encoder.options.EncoderOptions;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public class HeicEncoder implements Encoder {

    public HeicEncoder(final EncoderOptions options) {
        // HeicEncoderOptions holds no settings
    }

    @Override
    public void write(final BufferedImage image, final OutputStream outputStream) throws IOException {
        throw new IOException("HEIC encoding is not available: no HEVC encoder is present");
    }
}
