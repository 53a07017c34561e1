package com.ixleza.imaging.codec;

/**
 * Thrown when the data of an image cannot be read.
 */
public class ImageReadException extends CodecException {
    private static final long serialVersionUID = 1L;

    /**
     * This form carries a generic message.
     */
    public ImageReadException() {
        super("The image data could not be read");
    }

    public ImageReadException(String message) {
        super(message);
    }
}
