package com.ixleza.pdfdoc.generating.color;

/**
 * The colour space family an ICC profile describes.
 */
public enum PdfColorSpaceType {
	/**
	 * Gray, RGB and CMYK have one, three and four components; Lab has three.
	 */
	DEVICE_GRAY, DEVICE_RGB, DEVICE_CMYK, CIE_LAB
}
