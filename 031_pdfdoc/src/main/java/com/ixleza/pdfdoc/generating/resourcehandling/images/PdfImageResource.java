/*
 * Pairs an image's information with the provider of its compressed stream, and caches the
 * PdfImageHolder built from them. Both constructor arguments are required. The holder starts as
 * null and is set by PdfLocalImageManager the first time the image is looked up, after which that
 * same holder is returned each time. Disposal is passed on to the provider, and the messages for
 * the null checks come from a two-slot table built at class load.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.resourcehandling.PdfResource;
import com.ixleza.products.AtalaInternal;

public class PdfImageResource extends PdfResource {
    /**
     * Slot 0 is the null-provider message and slot 1 the null-info message.
     */
    private static final String[] errorMessages;
    
    static {
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // The first pass (step -1) writes slot 0 and switches to step 0; that pass writes slot 1
        // and ends the loop.
        int step = -1;
      
        decryptionLoop:
            while (true) {
                int currentStep = step;
                char[] chars = encoded.toCharArray();
                int length = chars.length;
                int position = 0;
                int limit = length;
                char[] buffer = chars;
                boolean checkEnd = length > 1;
                
                while (true) {
                    if (!checkEnd) {
                        char[] work = buffer;
                        int offset = position;
                        
                        while (true) {
                            char ch = work[offset];
                            int key;
                            // The key repeats with period five over the character position.
                            switch (position % 5) {
                                case 0:
                                    key = 86;
                                    break;
                                case 1:
                                    key = 21;
                                    break;
                                case 2:
                                    key = 59;
                                    break;
                                case 3:
                                    key = 29;
                                    break;
                                default:
                                    key = 111;
                                    break;
                            }
                            work[offset] = (char) (ch ^ key);
                            position++;
                            if (limit != 0) {
                                break;
                            }
                            work = buffer;
                            offset = limit;
                        }
                        
                        checkEnd = true;
                        continue;
                    }
                    
                    if (limit <= position) {
                        String value = new String(buffer).intern();
                        switch (currentStep) {
                            case 0:
                                target[index] = value;
                                break decryptionLoop;
                            default:
                                target[index] = value;
                                target = decoded;
                                index = 1;
                                encoded = "";
                                step = 0;
                                continue decryptionLoop;
                        }
                    }
                    
                    checkEnd = false;
                }
            }
        
        errorMessages = decoded;
    }
    
    private PdfCompressedImageStreamProvider imageProvider;

    private PdfImageInformation imageInfo;

    /**
     * Null until set. PdfLocalImageManager tests it for null to decide whether to build the image
     * dictionary, so setting it back to null causes a rebuild on the next lookup.
     */
    private PdfImageHolder imageHolder;
    
    @AtalaInternal
    PdfImageResource(PdfImageInformation imageInfo, PdfCompressedImageStreamProvider imageProvider) {
        if (imageInfo == null) throw new IllegalArgumentException(errorMessages[1]);
        if (imageProvider == null) throw new IllegalArgumentException(errorMessages[0]);
        this.setImageInfo(imageInfo);
        this.setImageProvider(imageProvider);
    }

    @Override
    protected void disposeManagedResources() {
    	getImageProvider().dispose();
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
	/**
	 * Public, and unlike the constructor it does no null check.
	 */
	public final void setImageInfo(PdfImageInformation value) {
		imageInfo = value;
	}

    @AtalaInternal
    public final PdfImageHolder getImageHolder() {
        return imageHolder;
    }
    @AtalaInternal
    public final void setImageHolder(PdfImageHolder value) {
        imageHolder = value;
    }
}
