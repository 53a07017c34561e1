/*
 * Carries only a settable name. render just calls the renderer's gSave, so state changes drawn
 * after it are undone by the next matching GRestore.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;

import java.io.Serializable;

/**
 * Saves the graphics state (q); pair with {@link GRestore}.
 */
public class GSave implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String value) {
		name = value;
	}

	@Override
	public void render(PdfPageRenderer renderer) {
		renderer.gSave();
	}
}
