package com.ixleza.pdfdoc.generating.resourcehandling;

/**
 * The kinds of resources a generated document holds.
 */
public enum PdfResourceClass {
	/**
	 * Named in error messages, to tell which kind a name clash happened in.
	 */
	FONTS, IMAGES, TEMPLATES, COLOR_SPACES
}
