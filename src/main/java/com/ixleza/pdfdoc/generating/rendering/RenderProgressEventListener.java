package com.ixleza.pdfdoc.generating.rendering;

import java.util.EventListener;

/**
 * Receives the progress events of a {@link DocumentRenderer}.
 */
public interface RenderProgressEventListener extends EventListener {
	void renderProgressOccurred(RenderProgressEvent event);
}
