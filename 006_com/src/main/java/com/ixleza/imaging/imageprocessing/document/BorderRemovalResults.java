/*
 * Holds the border rectangle found by a border-removal step as an ImageResults subtype, starting
 * as an empty rectangle at the origin and replaceable only with a non-null value.
 */
package com.ixleza.imaging.imageprocessing.document;

import com.ixleza.imaging.imageprocessing.ImageResults;
import com.ixleza.products.imaging.ImagingProduct;

import java.awt.Rectangle;

public class BorderRemovalResults extends ImageResults {
	private Rectangle _border = new Rectangle(0,0,0,0);

	public BorderRemovalResults() {
		ImagingProduct.checkLicense();
	}


	public final Rectangle getBorder() {
		return _border;
	}
	
	public final void setBorder(Rectangle value) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
		// Keeps the caller's Rectangle reference itself, so later changes to that object show
		// through getBorder.
		_border = value;
	}
	private static final String message;
	
	static {
		char[] chars = "".toCharArray();
		for(int i = 0; i < chars.length; ++i)
			chars[i] ^= ((char)(i%5==0?19:i%5==1?93:i%5==2?27:i%5==3?79:8));
		message = new String(chars).intern();
	}
}
