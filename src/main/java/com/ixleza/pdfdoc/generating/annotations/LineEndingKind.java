package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.PdfName2;

/**
 * The shape drawn at an end of a line or polyline annotation (an element of its LE entry).
 */
public enum LineEndingKind {
	NONE("None"),
	SQUARE("Square"),
	CIRCLE("Circle"),
	DIAMOND("Diamond"),
	OPEN_ARROW("OpenArrow"),
	CLOSED_ARROW("ClosedArrow"),
	BUTT("Butt"),
	REVERSED_OPEN_ARROW("ROpenArrow"),
	REVERSED_CLOSED_ARROW("RClosedArrow"),
	SLASH("Slash");

	private final String mlName;

	LineEndingKind(String mlName) {
		this.mlName = mlName;
	}

	/** The kind of a line ending style name; NONE for an unknown name. */
	public static LineEndingKind fromMLLineEndingStyle(String name) {
		// The match is exact and case-sensitive. A null or unknown name reads as NONE, and NONE is
		// written back as "None".
		for (LineEndingKind kind : values())
			if (kind.mlName.equals(name))
				return kind;
		return NONE;
	}

	/** The line ending style name, as written in the LE array. */
	public PdfName2 toMLLineEndingStyle() {
		return PdfName2.fromString(mlName);
	}
}
