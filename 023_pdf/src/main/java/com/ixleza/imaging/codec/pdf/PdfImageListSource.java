/*
 * Serves a fixed list of PdfImages in order. Index counts how many images have been acquired, so
 * the most recently acquired one is at index - 1. Release does nothing, as the images stay in the
 * list.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

/**
 * A sub class of PdfImageSource that can store the state and have more than one image
 * at a time.
 */
@AtalaInternal
class PdfImageListSource
        extends PdfImageSource
{
    private List<PdfImage> images;
    private int index;

    public PdfImageListSource(List<PdfImage> images)
    {
        this.images = images;
        index = 0;
    }

    @Override
    public boolean hasMoreImages()
    {
        return index < images.size();
    }

    @Override
    public AtalaImage acquireNext()
    {
        return images.get(index++).getImage();
    }

    @Override
    public void release(AtalaImage image)
    {}

    @Override
    public PdfImage getPdfImage()
    {

        // Before the first acquireNext, index is 0, so this throws; after the second acquireNext,
        // it returns element 1.
        if (index <= 0 || index > images.size())
            throw new IndexOutOfBoundsException(strings);
        return images.get(index - 1);
    }

    @Override
    public int getCount()
    {
        return images.size();
    }

    @Override
    public double getPdfVersion(PdfEncoder encoder)
    {
        // A PDF/A-1b document is reported as 1.4 even when some images need a later version.
        if (encoder.areAllPdf14Compatible(images) || encoder.getDocumentType() == PdfDocumentType.PDF_A_1B)
            return 1.4;
        return 1.5;
    }

    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder)
    {
        PdfImage image = getPdfImage();
        if (encoder.isPdf14Compatible(image.getImage(), image.getCompression()))
            return 1.4;
        return 1.5;
    }
    private static final String strings = "".intern();
}
