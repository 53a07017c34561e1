/*
 * Stand-in: lossy WebP needs a VP8 key-frame encoder (prediction, DCT, quantisation and the
 * boolean entropy coder with its probability tables), far larger than all its callers, and no
 * package served from Maven Central or Debian does it in Java. This stand-in refuses every write;
 * lossless WebP (EVP8L) is written for real.
 */
package com.fenrevia.image.webp.data;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

public final class EVP8 {

    private EVP8() {
    }

    public static void encode(final BufferedImage image, final OutputStream os, final int qp) throws IOException {
        throw new IOException("Lossy WebP encoding is not available: no VP8 encoder is present");
    }
}
