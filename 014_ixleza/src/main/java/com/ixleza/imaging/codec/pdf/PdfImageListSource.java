/*
 * Serves a fixed list of PdfImages in order. nextIndex points at the next image, so the current
 * image is the one just before it. No images are released. The document version is 1.4 when every
 * image is 1.4-compatible or the document type is PDF/A-1b, and 1.5 otherwise.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.pdfdoc.PdfDocumentType;
import com.ixleza.products.AtalaInternal;

import java.util.List;

@AtalaInternal
class PdfImageListSource extends PdfImageSource 
{
    private List<PdfImage> images;
    
    /**
     * 0 means nothing has been acquired; after n calls to acquireNext it equals n and the current
     * image is at n - 1.
     */
    private int nextIndex;

    public PdfImageListSource(List<PdfImage> images)
    {
        this.images = images;
        this.nextIndex = 0;
    }

    @Override
    public boolean hasMoreImages() 
    {
        return nextIndex < images.size();
    }

    @Override
    public AtalaImage acquireNext() 
    {
        // The post-increment makes this image current; calling past the end makes List.get throw
        // IndexOutOfBoundsException.
        return images.get(nextIndex++).getImage();
    }

    @Override
    public void release(AtalaImage image) 
    {
        // Images in the list are not released here.
    }

    @Override
    public PdfImage getPdfImage() 
    {
        // Valid only after at least one acquireNext; for example, after two calls nextIndex is 2
        // and images.get(1) is returned.
        if (nextIndex > 0 && nextIndex <= images.size())
        {
            return images.get(nextIndex - 1);
        }
        else
        {
            throw new IndexOutOfBoundsException(messages);
        }
    }

    @Override
    public int getCount() 
    {
        return images.size();
    }

    @Override
    public double getPdfVersion(PdfEncoder encoder) 
    {
        
        // PDF/A-1b forces 1.4 even when some image would need 1.5.
        if (encoder.areAllPdf14Compatible(images) || encoder.getDocumentType() == PdfDocumentType.PDF_A_1B)
        {
            return 1.4;
        }
        else
        {
            return 1.5;
        }
    }

    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder) 
    {
        // Throws IndexOutOfBoundsException when called before the first acquireNext.
        PdfImage current = getPdfImage();
        if (encoder.isPdf14Compatible(current.getImage(), current.getCompression()))
        {
            return 1.4;
        }
        else
        {
            return 1.5;
        }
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
        		case 0 : array_0[char_0] ^= 9; break;
        		case 1 : array_0[char_0] ^= 24; break;
        		case 2 : array_0[char_0] ^= 55; break;
        		case 3 : array_0[char_0] ^= 51; break;
        		case 4 : array_0[char_0] ^= 77; break;
        	}
        }        
        value_0 = new String(array_0).intern();                        
        messages = value_0;
    }
}
