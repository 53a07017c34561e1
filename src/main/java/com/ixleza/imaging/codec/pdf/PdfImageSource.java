package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;

/**
 * The images a PDF encoder writes, one page each, with the PDF image object of the current one and the
 * PDF version the images need.
 */
public abstract class PdfImageSource {
    /**
     * True while acquireNext has another image to give.
     */
    public abstract boolean hasMoreImages();

    public abstract AtalaImage acquireNext();

    public abstract void release(AtalaImage image);

    /** The PDF image of the image last acquired. */
    public abstract PdfImage getPdfImage();

    /** The number of images, or -1 when not known. */
    public abstract int getCount();

    /** The PDF version the document needs for these images. */
    public abstract double getPdfVersion(PdfEncoder encoder);

    /** The PDF version the image last acquired needs. */
    public abstract double getCurrentImagePdfVersion(PdfEncoder encoder);
}
