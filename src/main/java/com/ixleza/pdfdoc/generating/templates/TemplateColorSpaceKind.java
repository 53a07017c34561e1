package com.ixleza.pdfdoc.generating.templates;

/**
 * The blending colour space of a transparency template.
 */
public enum TemplateColorSpaceKind {
	DEFAULT_RGB, DEFAULT_GRAY, DEFAULT_CMYK, CALIBRATED_RGB, CALIBRATED_GRAY, ICC
}
