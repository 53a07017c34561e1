package com.ixleza.imaging.codec;

import java.io.IOException;

/**
 * Thrown when image data cannot be read or written in its format.
 */
public class CodecException extends IOException {
    /**
     * Being an IOException, it passes through the codecs' IOException signatures.
     */
    private static final long serialVersionUID = 1L;

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
