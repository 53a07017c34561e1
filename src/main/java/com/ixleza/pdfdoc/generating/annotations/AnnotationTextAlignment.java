package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.Justification;

/**
 * How the text of a field or text box stands in its box; the quadding (Q) of the PDF object.
 */
public enum AnnotationTextAlignment {
	LEFT, CENTER, RIGHT;

	/**
	 * A null or any other quadding reads as LEFT.
	 */
	public static AnnotationTextAlignment fromMLAnnotationQuadding(Justification quadding) {
		if (quadding == Justification.CENTERED)
			return CENTER;
		if (quadding == Justification.RIGHT_JUSTIFIED)
			return RIGHT;
		return LEFT;
	}

	public Justification toMLAnnotationQuadding() {
		// Maps by position, so these constants must keep the order of Justification's values.
		return Justification.values()[ordinal()];
	}
}
