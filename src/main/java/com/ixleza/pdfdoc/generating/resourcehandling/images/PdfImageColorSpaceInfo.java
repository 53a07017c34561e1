package com.ixleza.pdfdoc.generating.resourcehandling.images;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;
import com.ixleza.pdfdoc.midlevel.DecodeFilter;

import java.util.Collection;
import java.util.List;

/**
 * The colour space of an image: its kind, the colour space resource it is given in (or null),
 * and for paletted images the palette and the colour space of the palette entries.
 */
public class PdfImageColorSpaceInfo {
	private final PdfImageColorSpace colorSpace;
	private final String colorSpaceResourceName;
	private final List<PdfColor> palette;
	/**
	 * Unlike the other fields, this one is not final and may be set after construction.
	 */
	private ColorSpaceType underlyingPaletteColorSpace;

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace) {
		this(colorSpace, null, null);
	}

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String colorSpaceResourceName) {
		this(colorSpace, colorSpaceResourceName, null);
	}

	public PdfImageColorSpaceInfo(PdfImageColorSpace colorSpace, String colorSpaceResourceName, List<PdfColor> palette) {
		// A paletted image without a palette is refused; other colour spaces may leave the palette
		// null.
		if (colorSpace == PdfImageColorSpace.PALETTED && palette == null)
			throw new IllegalArgumentException("palette");
		this.colorSpace = colorSpace;
		this.colorSpaceResourceName = colorSpaceResourceName;
		this.palette = palette;
	}

	public final PdfImageColorSpace getColorSpace() {
		return colorSpace;
	}

	public final String getColorSpaceResourceName() {
		return colorSpaceResourceName;
	}

	public final List<PdfColor> getPalette() {
		return palette;
	}

	/** The colour space of the palette entries, or null for DeviceRGB. */
	public final ColorSpaceType getUnderlyingPaletteColorSpace() {
		return underlyingPaletteColorSpace;
	}

	public final void setUnderlyingPaletteColorSpace(ColorSpaceType value) {
		underlyingPaletteColorSpace = value;
	}

	/** The number of channels of a pixel. */
	public final int getChannels() {
		// GRAY and PALETTED have one channel each; a paletted pixel is a single index into the
		// palette.
		switch (colorSpace) {
		case RGB:
			return 3;
		case CMYK:
			return 4;
		default:
			return 1;
		}
	}

	/** Whether image data with these filters is JPX encoded (and so carries its own colour space). */
	public static boolean isJpxEncoded(Collection<?> filters) {
		// Null filters count as not JPX encoded.
		return filters != null && filters.contains(DecodeFilter.JPX_DECODE);
	}
}
