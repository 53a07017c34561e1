/*
 * Maps three PixelFormat ordinals to 1, 2 and 3, leaving every other format 0 and skipping any
 * constant absent at run time.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;

class PixelFormatMap {
	static final int pixelFormatMap[] = new int[PixelFormat.values().length];

	static {
		try {
			pixelFormatMap[PixelFormat.PIXEL_24BPP_BGR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_8BPP_GRAYSCALE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_32BPP_CMYK.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
