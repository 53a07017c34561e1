package com.ixleza.pdfdoc.generating.resourcehandling.images;

/**
 * The colour space of image data given to the image manager.
 */
public enum PdfImageColorSpace {
	/**
	 * A PALETTED pixel is one palette index, and the palette must be given.
	 */
	GRAY, RGB, CMYK, PALETTED
}
