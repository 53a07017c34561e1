package com.ixleza.pdfdoc.generating.rendering;

/**
 * The shape of the corners of stroked paths (PDF line join style).
 */
public enum PdfLineJoinStyle {
	MITERED, ROUND, BEVELED;

	/** The line join value of the content stream's j operator. */
	public int toMLLineJoinStyle() {
		// Depends on constant order: MITERED 0, ROUND 1, BEVELED 2, the j operand values.
		return ordinal();
	}
}
