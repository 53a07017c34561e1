package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.IntentType;

/**
 * What a markup annotation is meant for (its IT entry): none given, a plain free text, a callout
 * or typewriter text, an arrow or dimension line, a cloud polygon.
 */
public enum AnnotationIntent {
	NONE(null),
	FREE_TEXT(null),
	FREE_TEXT_CALLOUT(IntentType.FREE_TEXT_CALLOUT),
	FREE_TEXT_TYPE_WRITER(IntentType.FREE_TEXT_TYPE_WRITER),
	LINE_ARROW(IntentType.LINE_ARROW),
	LINE_DIMENSION(IntentType.LINE_DIMENSION),
	POLYGON_CLOUD(IntentType.POLYGON_CLOUD);

	private final IntentType mlIntent;

	AnnotationIntent(IntentType mlIntent) {
		this.mlIntent = mlIntent;
	}

	/**
	 * A null or unmatched intent gives NONE. FREE_TEXT has no IT value, so it is never returned
	 * here: it is written like NONE and reads back as NONE.
	 */
	public static AnnotationIntent fromMLAnnotIntent(IntentType intent) {
		for (AnnotationIntent value : values())
			if (value.mlIntent != null && value.mlIntent == intent)
				return value;
		return NONE;
	}

	/** The IT entry written, or null for none. */
	public IntentType toMLAnnotIntent() {
		return mlIntent;
	}
}
