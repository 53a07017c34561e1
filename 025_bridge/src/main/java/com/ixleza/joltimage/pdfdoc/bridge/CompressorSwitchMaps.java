/*
 * Holds four lookup arrays that turn enum ordinals into fixed case numbers counted from 1, for
 * color conversions, image codecs, pixel formats and image handling skills. Each array is as long
 * as its enum's value list, and a constant not listed keeps the default 0. Every store sits in its
 * own try block that swallows NoSuchFieldError, so a listed constant missing from the enum at run
 * time only skips that entry and class initialization still completes.
 */
package com.ixleza.joltimage.pdfdoc.bridge;

import com.ixleza.imaging.PixelFormat;
import com.ixleza.pdfdoc.generating.resourcehandling.images.ImageHandlingSkill;
import com.ixleza.pdfdoc.generating.resourcehandling.images.PdfImageCodec;

class CompressorSwitchMaps {
	/**
	 * These three final arrays are assigned in the static blocks below, which Java permits because
	 * each is assigned exactly once while the class initializes.
	 */
	static final int skillMap[];
	static final int pixelFormatMap[];
	static final int codecMap[];
	/**
	 * Static initializers run in text order, so this array exists before the first static block
	 * fills it.
	 */
	static final int colorConversionMap[] = new int[ColorConversion.values().length];

	static {
		try {
			colorConversionMap[ColorConversion.RGB.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			colorConversionMap[ColorConversion.AS_IS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			colorConversionMap[ColorConversion.ARGB.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			colorConversionMap[ColorConversion.RGBA.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			colorConversionMap[ColorConversion.CMYK.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			colorConversionMap[ColorConversion.SWAP_16.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
	}

	static {
		// DCT gets 5 and FLATE 1, independent of where they sit in PdfImageCodec.
		codecMap = new int[PdfImageCodec.values().length];
		try {
			codecMap[PdfImageCodec.FLATE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			codecMap[PdfImageCodec.NONE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			codecMap[PdfImageCodec.JBIG2.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			codecMap[PdfImageCodec.CCITT_GROUP_4.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			codecMap[PdfImageCodec.DCT.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}

	static {
		// Numbers follow the listing order here, not the enum's ordinals: PIXEL_24BPP_BGR is 2
		// whatever its ordinal, and formats not listed read as 0.
		pixelFormatMap = new int[PixelFormat.values().length];
		try {
			pixelFormatMap[PixelFormat.PIXEL_1BPP_INDEXED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_24BPP_BGR.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_8BPP_GRAYSCALE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_16BPP_GRAYSCALE_ALPHA.ordinal()] =
			 4;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_32BPP_BGR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_32BPP_BGRA.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_32BPP_CMYK.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_8BPP_INDEXED.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_4BPP_INDEXED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_16BPP_GRAYSCALE.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_48BPP_BGR.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			pixelFormatMap[PixelFormat.PIXEL_64BPP_BGRA.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
	}

	static {
		skillMap = new int[ImageHandlingSkill.values().length];
		try {
			skillMap[ImageHandlingSkill.PERFECT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			skillMap[ImageHandlingSkill.INCREASE_INFORMATION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			skillMap[ImageHandlingSkill.REDUCE_INFORMATION.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
