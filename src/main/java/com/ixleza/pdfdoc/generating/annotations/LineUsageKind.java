package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.IntentType;

/**
 * What a line annotation is used as: a plain line, an arrow, or a dimension (measurement) line,
 * by its intent (IT).
 */
public enum LineUsageKind {
	LINE, ARROW, DIMENSION;

	/**
	 * Only the two line intents give ARROW or DIMENSION; null or any other intent reads as a plain
	 * line.
	 */
	public static LineUsageKind fromMLAnnotIntent(IntentType intent) {
		if (intent == IntentType.LINE_ARROW)
			return ARROW;
		if (intent == IntentType.LINE_DIMENSION)
			return DIMENSION;
		return LINE;
	}
}
