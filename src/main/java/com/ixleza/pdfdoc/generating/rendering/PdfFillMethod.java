package com.ixleza.pdfdoc.generating.rendering;

/**
 * The rule that decides which points lie inside a path when filling or clipping.
 */
public enum PdfFillMethod {
	/**
	 * Non-zero winding counts path direction. Even-odd counts crossings only, so overlapping
	 * subpaths leave holes.
	 */
	NON_ZERO_WINDING, EVEN_ODD
}
