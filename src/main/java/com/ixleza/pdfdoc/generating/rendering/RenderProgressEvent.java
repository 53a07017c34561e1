/*
 * A progress report holding a current count, a total and a message, all set once in the
 * constructor and only read back through getters.
 */
package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventObject;

/**
 * Tells listeners of a {@link DocumentRenderer} how far rendering has got.
 */
public class RenderProgressEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int current;
	private final int total;
	private final String message;

	public RenderProgressEvent(Object source, int current, int total, String message) {
		// EventObject rejects a null source with an IllegalArgumentException, so every event needs
		// a source.
		super(source);
		this.current = current;
		this.total = total;
		this.message = message;
	}

	public final int getCurrent() {
		return current;
	}

	public final int getTotal() {
		return total;
	}

	public final String getMessage() {
		return message;
	}
}
