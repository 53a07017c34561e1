/*
 * Holds one image registered as a global resource: its descriptive information, the provider of
 * its compressed stream data, and a holder for the PDF image dictionary built from it. The
 * constructor rejects a null information object or provider. Disposing the resource disposes the
 * provider. The holder starts out null; PdfLocalImageManager fills it the first time the image is
 * requested and reuses it for every later request.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.products.AtalaInternal;

public class PdfImageResource extends PdfResource {
    private PdfCompressedImageStreamProvider imageProvider;
    private PdfImageInformation imageInfo;
    /**
     * Null until a dictionary has been built for this image; once set, it signals that the image
     * dictionary already exists and must not be rebuilt.
     */
    private ImageHolder imageHolder;
    private static final String[] MESSAGES = {
            decode(""),
            decode("")
    };

    // Unmasks a message literal stored XOR-ed with a repeating five-value key.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 66;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
        
    @AtalaInternal
    PdfImageResource(PdfImageInformation imageInfo, PdfCompressedImageStreamProvider imageProvider) {
        // The information is checked before the provider, so when both are null the exception
        // carries the information-related message.
        if (imageInfo == null) {
            throw new IllegalArgumentException(MESSAGES[1]);
        }
        if (imageProvider == null) {
            throw new IllegalArgumentException(MESSAGES[0]);
        }
        this.setImageInfo(imageInfo);
        this.setImageProvider(imageProvider);
    }
 
    @Override
    protected void disposeManagedResources() {
        // The constructor refuses a null provider and its setter is private, so this call always
        // has a provider to dispose.
        this.getImageProvider().dispose();
    }

    public final PdfCompressedImageStreamProvider getImageProvider() {
        return imageProvider;
    }

    private final void setImageProvider(PdfCompressedImageStreamProvider value) {
        imageProvider = value;
    }

    public final PdfImageInformation getImageInfo() {
        return imageInfo;
    }

    public final void setImageInfo(PdfImageInformation value) {
        imageInfo = value;
    }

    @AtalaInternal
    public final ImageHolder getImageHolder() {
        return imageHolder;
    }

    @AtalaInternal
    public final void setImageHolder(ImageHolder value) {
        imageHolder = value;
    }
}
