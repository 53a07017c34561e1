package com.ixleza.pdfdoc;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * An interface used to create streams to write to in order to hold the image
 * data.
 */
public interface PdfStreamCreator {
    /**
     * Create a new ImageOutputStream.
     * @param data An input stream containing the compressed image data that
     * will be written out.
     * @param pageIndex The page index for the page that this data will
     * go onto.
     * @return The new image output stream.
     * @throws IOException If an I/O error occurs while creating the output stream.
     */
    public ImageOutputStream create(ImageInputStream data, int pageIndex) throws IOException;
}
