/*
 * Draws a text annotation by filling and outlining its box and then drawing its text. The public
 * renderAnnotation casts the data to TextData, builds the box and stores both in fields before
 * passing control to the superclass; the no-argument hooks read those fields, so they depend on
 * that call having run first.
 */
package com.ixleza.annotate.renderer;

import com.ixleza.annotate.AnnotationData;
import com.ixleza.annotate.TextData;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

public class TextRenderingEngine extends AnnotationRenderingEngine {
	TextData textData;
	Rectangle2D bounds;

	public void renderAnnotation(AnnotationData data, RenderEnvironment env)
			throws IOException {
		try {
			// A wrong annotation type is reported as IllegalArgumentException rather than
			// ClassCastException.
			textData = (TextData) data;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(messages);
		}
		// Takes the box position from getBounds but the size from getWidth and getHeight.
		bounds = new Rectangle2D.Double(textData.getBounds().getX(), textData
				.getBounds().getY(), textData.getWidth(), textData.getHeight());

		super.renderAnnotation(data, env);
	}

	protected void renderShadow() {

	}

	protected void renderAnnotation() throws IOException {
		// The fill comes first so the outline is painted over it.
		drawFill(bounds, textData.getFill());
		drawOutline(bounds, textData.getOutline());
		drawText(textData.getText(), textData.getFont(), textData
				.getFontBrush(), textData.getBounds(), textData.getLocation(),
				textData.getOutline().getWidth());

	}

	/**
	 * Color indices are ordered as font, fill, outline.
	 */
	protected int[] getAnnotationClrs() {
		return new int[] {
				getColorIndex(textData.getFontBrush().getColor()),
				getColorIndex(textData.getFill().getColor()),
				getColorIndex(textData.getOutline().getColor()) };
	}

	private static final String messages = "".intern();
}
