package com.ixleza.pdfdoc.generating.templates;

/**
 * Kinds a drawing template can have; a transparency template becomes a transparency group.
 */
public enum TemplateKind {
	/**
	 * Held in an EnumSet, so further kinds could combine with this one.
	 */
	TRANSPARENCY
}
