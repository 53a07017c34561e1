/*
 * An image resource pairing the image information with the stream provider that holds its
 * compressed data; both are required at construction. Disposing the resource's managed parts
 * disposes the provider. An image holder can be attached afterwards through its setter.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.products.AtalaInternal;

public class PdfImageResource extends PdfResource
{
    @AtalaInternal
    PdfImageResource(PdfImageInformation imageInfo, PdfCompressedImageStreamProvider imageProvider)
    {
        if (imageInfo == null)
            throw new IllegalArgumentException(messages[0]);
            
        if (imageProvider == null)
            throw new IllegalArgumentException(messages[1]);
            
        this.setImageInfo(imageInfo);
        this.setImageProvider(imageProvider);
    }

    @Override
    protected void disposeManagedResources()
    {
        // The provider cannot be null here: the constructor rejects null, and its setter is
        // private and only called from the constructor.
        getImageProvider().dispose();
    }
    
    private PdfCompressedImageStreamProvider imageProvider;
    public final PdfCompressedImageStreamProvider getImageProvider() { return imageProvider; }
    private final void setImageProvider(PdfCompressedImageStreamProvider value) { imageProvider = value; }
    
    private PdfImageInformation imageInfo;
    public final PdfImageInformation getImageInfo() { return imageInfo; }
    /**
     * This public setter does no null check, unlike the constructor.
     */
    public final void setImageInfo(PdfImageInformation value) { imageInfo = value; }
    
    
    /**
     * Stays null until setImageHolder is called.
     */
    private PdfImageHolder imageHolder;
    @AtalaInternal
    public final PdfImageHolder getImageHolder() { return imageHolder; }
    @AtalaInternal
    public final void setImageHolder(PdfImageHolder value) { imageHolder = value; }

    // messages are stored XOR-encoded with a repeating five-value key
    private static String decode(String text, int[] key)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        return new String(chars).intern();
    }

    private static final String[] messages;
    static
    {
        int[] key = {106, 110, 61, 53, 54};
        messages = new String[] {decode("", key), decode("", key)};
    }
}
