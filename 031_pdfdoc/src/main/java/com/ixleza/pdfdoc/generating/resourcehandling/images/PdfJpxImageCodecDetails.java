/*
 * Carries the one quality setting for JPX encoding, fixed at construction. The constructor rejects
 * only negative values, with a message built once at class load.
 */
package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * Specifies the details of a JPX-encoded image.
 */
public class PdfJpxImageCodecDetails extends PdfImageCodecDetails {
	/**
	 * Message for rejecting a negative quality.
	 */
	private static final String errorMessage;
	
	static {
        // Only one string is built, so the loop breaks right after the first interned result, with
        // no slot table or step chain.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        boolean checkEnd = length > 1;
        String decoded;
        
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
                            key = 118;
                            break;
                        case 1:
                            key = 10;
                            break;
                        case 2:
                            key = 9;
                            break;
                        case 3:
                            key = 100;
                            break;
                        default:
                            key = 110;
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
                decoded = new String(buffer).intern();
                break;
            }
            
            checkEnd = false;
        }
        
        errorMessage = decoded;
    }
	/**
	 * Cannot change after construction: its only setter is private and is called only from the
	 * constructor.
	 */
	private double quality;

	public PdfJpxImageCodecDetails(double quality) {
		// Only negatives are rejected. Zero and values above 1 pass, and NaN passes as well,
		// because any comparison with NaN is false.
		if (quality < 0) throw new IllegalArgumentException(errorMessage);
		this.setQuality(quality);
	}
	
	public final double getQuality() {
		return quality;
	}
	private final void setQuality(double value) {
		quality = value;
	}
	
}
