package com.ixleza.pdfdoc.generating.templates;

import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * The blending colour space of a transparency template.
 */
public enum TemplateColorSpaceKind {
	DEFAULT_RGB, DEFAULT_GRAY, DEFAULT_CMYK, CALIBRATED_RGB, CALIBRATED_GRAY, ICC;

	/** The kind of a group colour space family of a form. */
	public static TemplateColorSpaceKind fromMLColorSpace(ColorSpaceType colorSpace) {
		// A null family is treated as default RGB.
		if (colorSpace == null)
			return DEFAULT_RGB;
		switch (colorSpace) {
		case DEVICE_GRAY:
			return DEFAULT_GRAY;
		case DEVICE_CMYK:
			return DEFAULT_CMYK;
		case CAL_RGB:
			return CALIBRATED_RGB;
		case CAL_GRAY:
			return CALIBRATED_GRAY;
		case ICC_BASED:
			return ICC;
		// Every other family, including any added to ColorSpaceType later, maps to DEFAULT_RGB.
		default:
			return DEFAULT_RGB;
		}
	}
}
