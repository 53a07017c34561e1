package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.midlevel.TextRenderMode;

/**
 * How the glyphs of text are painted: filled, stroked, both, invisible, and whether they clip.
 */
public enum PdfTextRenderMode {
	FILL, STROKE, FILL_STROKE, INVISIBLE, FILL_CLIP, STROKE_CLIP, FILL_STROKE_CLIP, CLIP;

	public TextRenderMode toMLTextRenderMode() {
		// Maps by ordinal, so this constant order must match TextRenderMode's.
		return TextRenderMode.values()[ordinal()];
	}
}
