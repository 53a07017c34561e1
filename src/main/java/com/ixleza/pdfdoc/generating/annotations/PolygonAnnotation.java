package com.ixleza.pdfdoc.generating.annotations;

import java.util.List;

/**
 * The line endings (LE) that polyline and line annotations share.
 */
public class PolygonAnnotation {
	/** The line ending at an index of an LE array; NONE when the array has no such element. */
	public static LineEndingKind readLineEnding(List<?> lineEndings, int index) {
		// A missing array, an index past its end or a null element reads as NONE. A negative index
		// is not caught and makes get throw.
		if (lineEndings == null || index >= lineEndings.size() || lineEndings.get(index) == null)
			return LineEndingKind.NONE;
		// The element is matched by its toString text.
		return LineEndingKind.fromMLLineEndingStyle(lineEndings.get(index).toString());
	}
}
