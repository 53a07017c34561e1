/*
 * Adapts a general image source to the PDF image source interface by forwarding hasMoreImages,
 * acquireNext and release to it. Between acquireNext and release it keeps the current image and
 * builds a PdfImage for it on demand. getPdfImage and getCurrentImagePdfVersion need an image to
 * be acquired and not yet released. If the source does not know its total, the count is -1.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
class ImageSourceAdapter extends PdfImageSource 
{
    private ImageSource source;
    
    private AtalaImage currentImage;
    
    private PdfImage pdfImage;

    public ImageSourceAdapter(ImageSource source)
    {
        this.source = source;
        this.currentImage = null;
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
        // Clears the cached wrapper so that getPdfImage builds one for the new image rather than
        // returning the previous image's wrapper.
        pdfImage = null;
        return currentImage;
    }

    @Override
    public void release(AtalaImage image) 
    {
        source.release(image);
        // Once both fields are cleared, getPdfImage throws until the next acquireNext.
        currentImage = null;
        pdfImage = null;
    }

    @Override
    public PdfImage getPdfImage() 
    {
        if (currentImage == null)
        {
            // Thrown when no image has been acquired, or after the current image was released.
            throw new NullPointerException(messages);
        }
        
        // The PdfImage is constructed lazily and kept until the next image is acquired.
        if (pdfImage == null)
        {
            // Every wrapper uses AUTO compression; the same wrapper is returned until acquireNext
            // or release clears it.
            pdfImage = new PdfImage(currentImage, PdfCompressionType.AUTO);
        }

        return pdfImage;
    }

    @Override
    public int getCount() 
    {
        // -1 tells the caller the total is unknown; otherwise the source's total is returned.
        int retval = -1;
        if (source.getTotalImagesKnown())
        {
            retval = source.getTotalImages();
        }
        
        return retval;
    }

    @Override
    public double getPdfVersion(PdfEncoder encoder) 
    {
        // Returns 1.4 for the whole document without looking at any image; the per-image check is
        // in getCurrentImagePdfVersion.
        return 1.4;
    }

    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder) 
    {
        // Calls getPdfImage, so it builds the wrapper if needed and throws the same way when no
        // image is current.
        return encoder.isPdf14Compatible(currentImage, getPdfImage().getCompression()) ? 1.4 : 1.5;
    }
    
    private static final String messages;
    static
    {
        String value_0 = "";
        char[] array_0 = value_0.toCharArray();
        for (int char_0 = 0; char_0 < array_0.length; char_0++)
        {
        	switch (char_0 % 5)
        	{
        		case 0 : array_0[char_0] ^= 16; break;
        		case 1 : array_0[char_0] ^= 98; break;
        		case 2 : array_0[char_0] ^= 7; break;
        		case 3 : array_0[char_0] ^= 62; break;
        		case 4 : array_0[char_0] ^= 67; break;
        	}
        }        
        value_0 = new String(array_0).intern();                
        messages = value_0;
    }
}
