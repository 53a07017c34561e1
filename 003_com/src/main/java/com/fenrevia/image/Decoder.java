package com.fenrevia.image;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Implementations turn encoded image data into a BufferedImage, from either a File or an in-memory
 * byte array.
 */
public interface Decoder {

    /**
     * Decode the contents of a java File, Returning a BufferedImage
     *
     * @param imgToDecode the data to decode as a java File
     * @return the decoded BufferedImage
     * @throws Exception in case there is a problem reading the data
     */
    BufferedImage read(final File imgToDecode) throws Exception;

    /**
     * Decode contents of a byte array, Returning a BufferedImage
     *
     * @param imgBytes the data to decode as a byte[]
     * @return the decoded BufferedImage
     * @throws Exception in case there is a problem reading the data
     */
    BufferedImage read(final byte[] imgBytes) throws Exception;
}
