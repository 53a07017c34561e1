package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.AnnotationSubtype;

/**
 * How a text markup annotation marks its text: highlighted, underlined, with a squiggly
 * underline, or struck out (the annotation's subtype).
 */
public enum TextMarkupKind {
	/**
	 * Each kind carries its subtype so that both directions use one table.
	 */
	HIGHLIGHT(AnnotationSubtype.HIGHLIGHT),
	UNDERLINE(AnnotationSubtype.UNDERLINE),
	SQUIGGLY(AnnotationSubtype.SQUIGGLY),
	STRIKE_OUT(AnnotationSubtype.STRIKE_OUT);

	private final AnnotationSubtype mlSubtype;

	TextMarkupKind(AnnotationSubtype mlSubtype) {
		this.mlSubtype = mlSubtype;
	}

	public static TextMarkupKind fromMLAnnotSubType(AnnotationSubtype subtype) {
		for (TextMarkupKind kind : values())
			if (kind.mlSubtype == subtype)
				return kind;
		// Any other subtype, null included, is rejected rather than given a default, since no
		// markup kind fits it.
		throw new IllegalArgumentException("No text markup subtype: " + subtype);
	}

	public AnnotationSubtype toMLAnnotSubType() {
		return mlSubtype;
	}
}
