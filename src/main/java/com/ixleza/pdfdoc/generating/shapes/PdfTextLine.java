/*
 * Draws one fixed line of text through the renderer's text surface, with its baseline starting at
 * the given location; only the colour and name can change after construction.
 */
package com.ixleza.pdfdoc.generating.shapes;

import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.rendering.PdfPageRenderer;
import com.ixleza.pdfdoc.generating.rendering.PdfRenderable;
import com.ixleza.pdfdoc.geometry.PdfPoint;

import java.io.Serializable;

/**
 * One line of text in a font resource, with its baseline starting at a location.
 */
public class PdfTextLine implements PdfRenderable, Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private final String fontName;
	private final double fontSize;
	private final String text;
	private final PdfPoint location;
	/**
	 * Stays null until setColor is called, and is passed to the text surface as it is.
	 */
	private PdfColor color;

	public PdfTextLine(String fontName, double fontSize, String text, PdfPoint location) {
		this.fontName = fontName;
		this.fontSize = fontSize;
		this.text = text;
		this.location = location;
	}

	public final PdfColor getColor() {
		return color;
	}

	public final void setColor(PdfColor value) {
		color = value;
	}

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
		// Coordinates are read from the location at render time, so changing that mutable point
		// after construction moves the text.
		renderer.getTextSurface().drawText(fontName, fontSize, location.getX(), location.getY(), text, color);
	}
}
