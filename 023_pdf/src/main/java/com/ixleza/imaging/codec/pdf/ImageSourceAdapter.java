/*
 * Adapts a general ImageSource to the PdfImageSource interface by forwarding iteration and release
 * to the source. It wraps the current image in a PdfImage with automatic compression only when
 * that wrapper is first asked for. The wrapper is cached until the next acquireNext or release,
 * and both of those clear it.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
class ImageSourceAdapter
    extends PdfImageSource
{
    private ImageSource source;
    private AtalaImage currentImage;
    private PdfImage pdfImage;

    public ImageSourceAdapter(ImageSource source)
    {
        this.source = source;
        currentImage = null;
    }

    @Override
    public boolean hasMoreImages()
    {
        return source.hasMoreImages();
    }

    @Override
    public AtalaImage acquireNext()
    {
        currentImage = source.acquireNext();
        pdfImage = null;
        return currentImage;
    }

    @Override
    public void release(AtalaImage image)
    {
        source.release(image);
        currentImage = null;
        pdfImage = null;
    }
    
    @Override
    public PdfImage getPdfImage()
    {
        // Calling this before acquireNext, or after release, throws because there is no current
        // image to wrap.
        if (currentImage == null)
            throw new NullPointerException(strings);

        if (pdfImage == null)
            pdfImage = new PdfImage(currentImage, PdfCompressionType.AUTO);
        return pdfImage;
    }

    @Override
    public int getCount()
    {
        if (source.getTotalImagesKnown())
            return source.getTotalImages();
        // -1 signals that the source cannot tell its total in advance.
        return -1;
    }
    
    @Override
    public double getPdfVersion(PdfEncoder encoder)
    {
        return 1.4;
    }

    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder)
    {
        // Reports 1.5 whenever the encoder finds the image and its compression not 1.4-compatible.
        if (encoder.isPdf14Compatible(currentImage, getPdfImage().getCompression()))
            return 1.4;
        return 1.5;
    }
    
    private static final String strings = "".intern();
}
