/*
 * Holds the checked size and encoding settings of one image: pixel width and height, channel
 * count, bits per channel, compression and color space info. The constructor rejects a
 * non-positive width, height or channel count, a bit depth outside the allowed set and a null
 * color space, taking each message from a table filled at class load. fromImageDictionary builds
 * an instance from a parsed image dictionary: channels come from the color space info, and bits
 * per component come from a chain of fallbacks that can end in a PdfException.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.pdfdoc.midlevel.ColorSpaceKind;
import com.ixleza.pdfdoc.midlevel.ImageDictionary;
import com.ixleza.products.AtalaInternal;

/**
 * Contains information about an image.
 */
public class PdfImageInformation {
	/**
	 * Bit depths the constructor accepts (1, 2, 4, 8, 16), tested by a linear scan in
	 * isValidBitsPerChannel; assigned at the end of the static block, after the message table.
	 */
	private static int[]	ALLOWED_BITS_PER_CHANNEL;
    /**
     * Exception texts by slot, as the throw sites use them: 0 for unresolvable bits per component,
     * 1 height, 2 null color space, 3 width, 4 channels, 5 bit depth.
     */
    private static final String[] errorMessages;
    
	static {
        // Six-slot table; each pass of the outer loop fills one slot.
        String[] decoded = new String[6];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        // Step -1 marks the first pass, which reaches the default branch and writes slot 0; each
        // later step k writes slot k+1 and prepares the next pass, so step 4 writes slot 5 and
        // leaves the loop.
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
                            // The key repeats with period five over the character position, and
                            // each character is XORed with the key for its position.
                            switch (position % 5) {
                                case 0:
                                    key = 19;
                                    break;
                                case 1:
                                    key = 36;
                                    break;
                                case 2:
                                    key = 44;
                                    break;
                                case 3:
                                    key = 60;
                                    break;
                                default:
                                    key = 106;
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
                        // Interning makes each message the shared canonical String instance.
                        String value = new String(buffer).intern();
                        switch (currentStep) {
                            case 0:
                                target[index] = value;
                                target = decoded;
                                index = 2;
                                encoded = "";
                                step = 1;
                                continue decryptionLoop;
                            case 1:
                                target[index] = value;
                                target = decoded;
                                index = 3;
                                encoded = "";
                                step = 2;
                                continue decryptionLoop;
                            case 2:
                                target[index] = value;
                                target = decoded;
                                index = 4;
                                encoded = "";
                                step = 3;
                                continue decryptionLoop;
                            case 3:
                                target[index] = value;
                                target = decoded;
                                index = 5;
                                encoded = "";
                                step = 4;
                                continue decryptionLoop;
                            case 4:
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
        ALLOWED_BITS_PER_CHANNEL = new int[] { 1, 2, 4, 8, 16 };
    }
	
	/**
	 * Returns true only for an exact member of ALLOWED_BITS_PER_CHANNEL; for example 8 gives true,
	 * while 12 or 0 gives false.
	 */
	private static boolean isValidBitsPerChannel(int bitsPerChannel)
	{
		for (int bpc : ALLOWED_BITS_PER_CHANNEL)
		{
			if (bpc == bitsPerChannel)
			{
				return true;
			}
		}
		return false;
	}
	
	private int width;

	private int height;

	private int channels;

	private int bitsPerChannel;

	/**
	 * The constructor does not null-check this, so it can be null.
	 */
	private PdfImageCompression compression;

	private PdfImageColorSpaceInfo colorSpace;
	
	/**
	 * Checks run in the order width, height, channels, bit depth, color space, so the first one
	 * that fails picks the message; for example, width 0 with height -1 reports the width message.
	 * Fields are assigned only after every check passes.
	 */
	public PdfImageInformation(int width, int height, int channels, int bitsPerChannel, PdfImageCompression compression, PdfImageColorSpaceInfo colorSpaceInfo) {
		if (width <= 0) throw new IllegalArgumentException(errorMessages[3]);
		if (height <= 0) throw new IllegalArgumentException(errorMessages[1]);
		if (channels <= 0) throw new IllegalArgumentException(errorMessages[4]);
		if (!isValidBitsPerChannel(bitsPerChannel)) throw new IllegalArgumentException(errorMessages[5]);
		if (colorSpaceInfo == null) throw new IllegalArgumentException(errorMessages[2]);
		
		this.setWidth(width);
		this.setHeight(height);
		this.setChannels(channels);
		this.setBitsPerChannel(bitsPerChannel);
		this.setCompression(compression);
		this.setColorSpace(colorSpaceInfo);
	}
	
	public final int getWidth() {
		return width;
	}
	private final void setWidth(int value) {
		width = value;
	}
	public final int getHeight() {
		return height;
	}
	private final void setHeight(int value) {
		height = value;
	}
	public final int getChannels() {
		return channels;
	}
	private final void setChannels(int value) {
		channels = value;
	}
	public final int getBitsPerChannel() {
		return bitsPerChannel;
	}
	/**
	 * Public, unlike the width, height and channel setters, and it does not repeat the
	 * constructor's allowed-depth check.
	 */
	public final void setBitsPerChannel(int value) {
		bitsPerChannel = value;
	}
	public final PdfImageCompression getCompression() {
		return compression;
	}
	@AtalaInternal
	public final void setCompression(PdfImageCompression value) {
		compression = value;
	}
	public final PdfImageColorSpaceInfo getColorSpace() {
		return colorSpace;
	}
	private final void setColorSpace(PdfImageColorSpaceInfo value) {
		colorSpace = value;
	}
	
    /**
     * Creates image information from an image dictionary.
     */
    @AtalaInternal
    static PdfImageInformation fromImageDictionary(ImageDictionary dict, PdfImageColorSpaceInfo colorSpaceInfo) {
      // Compression is read from the dictionary's own entries, while the channel count comes from
      // colorSpaceInfo rather than from the dictionary.
      PdfImageCompression compression = PdfImageCompression.fromImageDictionary(dict);
      int bitsPerCmp = resolveBitsPerComponent(dict);
      // colorSpaceInfo is dereferenced here, before the constructor's null check runs; a zero
      // width or height read from the dictionary is still rejected by the constructor with
      // IllegalArgumentException.
      return new PdfImageInformation(dict.getWidth(), dict.getHeight(), colorSpaceInfo.getChannels(), bitsPerCmp, compression, colorSpaceInfo);
    }
    
    /**
     * A nonzero BitsPerComponent value wins. A zero value with a JPX filter gives 8. Otherwise a
     * plain named color space (no array, kind not NONE) takes the default from
     * bitsPerComponentForColorSpace, and anything else throws PdfException with slot 0. Example:
     * BitsPerComponent 0, DEVICE_RGB, no JPX filter and no array returns 8.
     */
    private static int resolveBitsPerComponent(ImageDictionary dict) {
      if (dict.getBitsPerComponent() != 0)
          return dict.getBitsPerComponent();
      if (PdfImageColorSpaceInfo.isJpxEncoded(dict.getFilter()))
          return 8;
      // The condition holds only when no color space array is set and the named kind is not NONE.
      if (!(dict.getColorSpaceArray() != null || dict.getColorSpace() == ColorSpaceKind.NONE)) {
          int k = bitsPerComponentForColorSpace(dict.getColorSpace());
          if (k > 0)
            return k;
      }
      throw new PdfException(errorMessages[0]);
    }
    /**
     * Returns 8 for the listed device, calibrated and JBIG2 kinds; -1 means no default, and
     * resolveBitsPerComponent treats it as failure.
     */
    private static int bitsPerComponentForColorSpace(ColorSpaceKind kind) {
	      switch (kind) {
	      case DEVICE_GRAY:
	      case DEVICE_RGB:
	      case DEVICE_CMYK:
	      case JBIG2:
	      case CALIBRATED_GRAY:
	      case CALIBRATED_RGB:
	          return 8; // assume 8-bit
	      default:
	          return -1;
	      }
	}
}
