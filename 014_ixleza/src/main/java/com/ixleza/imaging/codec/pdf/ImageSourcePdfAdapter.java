/*
 * Adapts a general ImageSource to the PdfImageSource contract so a PDF encoder can pull images one
 * at a time. acquireNext and release pass through to the wrapped source and track which image is
 * current. getPdfImage builds a PdfImage with automatic compression for that image and caches it
 * until the next acquire or release, so it and getCurrentImagePdfVersion must be called between
 * acquireNext and release.
 */
package com.ixleza.imaging.codec.pdf;

import com.ixleza.imaging.AtalaImage;
import com.ixleza.imaging.imagesources.ImageSource;
import com.ixleza.products.AtalaInternal;

/**
 * Wraps a normal image source to get images for a PDF.
 */
@AtalaInternal
class ImageSourcePdfAdapter
extends PdfImageSource
{
    private ImageSource source;
    private AtalaImage currentImage;
    private PdfImage pdfImage;
    private static final String NO_IMAGE_MESSAGE = decodeString("");

    /**
     * Creates an image source adapter.
     * @param source The source to adapt to a PdfImage source.
     */
    public ImageSourcePdfAdapter(ImageSource source)
    {
        this.source = source;
        this.currentImage = null;
    }

    /**
     * Decodes an obfuscated string by XOR-ing each character with a repeating five-value key.
     */
    private static String decodeString(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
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
        // Drops the cached PdfImage so the next getPdfImage call wraps the newly acquired image
        // rather than the previous one.
        pdfImage = null;
        return currentImage;
    }
    
    @Override
    public void release(AtalaImage aImage)
    {
        source.release(aImage);
        currentImage = null;
        pdfImage = null;
    }
    
    @Override
    public PdfImage getPdfImage()
    {
        // Guards against calls before acquireNext or after release, when there is no image to
        // wrap.
        if (currentImage == null)
            throw new NullPointerException(NO_IMAGE_MESSAGE);
        
        if (pdfImage == null)
            pdfImage = new PdfImage(currentImage, PdfCompressionType.AUTO);
        
        return pdfImage;
    }
    
    @Override
    public int getCount()
    {
        // Returns -1 when the wrapped source cannot report its total up front, so callers must
        // treat a negative count as unknown.
        return (source.getTotalImagesKnown() ? source.getTotalImages() : -1);
    }
    
    @Override
    public double getPdfVersion(PdfEncoder encoder)
    {
        // The whole document is declared as 1.4; getCurrentImagePdfVersion may still report 1.5
        // for an individual image.
        return 1.4;
    }
    
    @Override
    public double getCurrentImagePdfVersion(PdfEncoder encoder)
    {
        // Builds or reuses the cached PdfImage, so this throws the same NullPointerException when
        // no image is current.
        return ((encoder.isPdf14Compatible(currentImage, getPdfImage().getCompression())) ? 1.4 : 1.5);
    }
}
