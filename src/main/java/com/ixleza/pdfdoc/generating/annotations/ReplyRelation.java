package com.ixleza.pdfdoc.generating.annotations;

import com.ixleza.pdfdoc.midlevel.ReplyType;

/**
 * How an annotation stands to the annotation it answers (its RT entry): no answer, a reply, or
 * grouped with it.
 */
public enum ReplyRelation {
	/**
	 * NONE carries null so that no RT entry is written for it.
	 */
	NONE(null), REPLY(ReplyType.R), GROUP(ReplyType.GROUP);

	private final ReplyType mlRelation;

	ReplyRelation(ReplyType mlRelation) {
		this.mlRelation = mlRelation;
	}

	public static ReplyRelation fromMLAnnotRelation(ReplyType relation) {
		if (relation == ReplyType.R)
			return REPLY;
		if (relation == ReplyType.GROUP)
			return GROUP;
		// A null RT, like any unlisted value, reads as NONE, so NONE comes back as itself after a
		// write and a read.
		return NONE;
	}

	/** The RT entry written, or null for none. */
	public ReplyType toMLAnnotRelation() {
		return mlRelation;
	}
}
