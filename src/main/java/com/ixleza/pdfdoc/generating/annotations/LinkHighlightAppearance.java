package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.HighlightMode;

/**
 * How a link looks while it is clicked (its H entry): unchanged, inverted, with its border
 * inverted, or pushed in.
 */
public enum LinkHighlightAppearance {
	/**
	 * Each constant carries the H value it writes, so reading and writing map the same pairs both
	 * ways.
	 */
	NONE(HighlightMode.N), INVERT(HighlightMode.I), OUTLINE(HighlightMode.O), PUSH(HighlightMode.P);

	private final HighlightMode mlMode;

	LinkHighlightAppearance(HighlightMode mlMode) {
		this.mlMode = mlMode;
	}

	public static LinkHighlightAppearance fromMLAnnotationHighlightMode(HighlightMode mode) {
		for (LinkHighlightAppearance value : values())
			if (value.mlMode == mode)
				return value;
		// No match, null included, reads as INVERT, which PDF takes as the highlight when H is
		// absent.
		return INVERT;
	}

	public HighlightMode toMLAnnotationHighlightMode() {
		return mlMode;
	}
}
