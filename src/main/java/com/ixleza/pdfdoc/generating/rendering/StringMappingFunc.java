package com.ixleza.pdfdoc.generating.rendering;

/**
 * Maps a name to another, e.g. a global font resource name to the local name a page uses.
 */
public interface StringMappingFunc {
	String map(String name);
}
