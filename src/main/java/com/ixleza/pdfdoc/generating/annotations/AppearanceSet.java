package com.ixleza.pdfdoc.generating.annotations;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The appearances of an annotation: for each appearance state (e.g. a check box's on and off
 * states, or "" when there is one state), the name of the template resource that draws it, when
 * the annotation is shown normally and while it is activated (pressed).
 */
public class AppearanceSet {
	/**
	 * Linked maps keep the states in the order they were added. Callers change the entries, never
	 * the maps themselves.
	 */
	private final Map<String, String> normal = new LinkedHashMap<String, String>();
	private final Map<String, String> activated = new LinkedHashMap<String, String>();

	public final Map<String, String> getNormal() {
		return normal;
	}

	public final Map<String, String> getActivated() {
		return activated;
	}
}
