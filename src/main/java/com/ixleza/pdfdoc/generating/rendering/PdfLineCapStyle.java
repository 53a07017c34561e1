package com.ixleza.pdfdoc.generating.rendering;

/**
 * The shape of the ends of stroked open paths (PDF line cap style).
 */
public enum PdfLineCapStyle {
	BUTT, ROUND, PROJECTING_SQUARE;

	/** The line cap value of the content stream's J operator. */
	public int toMLLineCapStyle() {
		// Depends on constant order: BUTT 0, ROUND 1, PROJECTING_SQUARE 2, the J operand values.
		return ordinal();
	}
}
