/*
 * Tracks the line style, transformation matrix, fill and stroke colours and local font name for a
 * renderer. The no-argument constructor sets the starting values, and the copy constructor builds
 * a separate state from another one.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfColorValue;
import com.ixleza.pdfdoc.geometry.PdfTransform;
import com.ixleza.pdfdoc.midlevel.ColorSpaceType;

/**
 * What a page renderer knows of the content stream's graphics state, so that it writes an
 * operator only when a value changes. Starts as PDF's initial graphics state.
 */
class PdfGraphicsState {
	private PdfLineStyle lineStyle;
	private PdfTransform ctm;
	private PdfColorValue fillColor;
	private PdfColorValue strokeColor;
	/**
	 * Null until a font is set, since neither the no-argument constructor nor any default assigns
	 * one.
	 */
	private String localFontName;

	PdfGraphicsState() {
		lineStyle = PdfLineStyle.getDefault();
		ctm = PdfTransform.identity();
		// DeviceGray with value 0 is black, PDF's starting colour for both fill and stroke.
		fillColor = new PdfColorValue(ColorSpaceType.DEVICE_GRAY, null, 0.0);
		strokeColor = new PdfColorValue(ColorSpaceType.DEVICE_GRAY, null, 0.0);
	}

	PdfGraphicsState(PdfGraphicsState other) {
		// New line style, transform and colour objects are built from the other state's instead of
		// sharing its references. The font name is an immutable String, so it is shared.
		lineStyle = new PdfLineStyle(other.lineStyle);
		ctm = new PdfTransform(other.ctm);
		fillColor = new PdfColorValue(other.fillColor);
		strokeColor = new PdfColorValue(other.strokeColor);
		localFontName = other.localFontName;
	}

	final PdfLineStyle getLineStyle() {
		return lineStyle;
	}

	final PdfTransform getCTM() {
		return ctm;
	}

	final PdfColorValue getFillColor() {
		return fillColor;
	}

	final void setFillColor(PdfColorValue value) {
		fillColor = value;
	}

	final PdfColorValue getStrokeColor() {
		return strokeColor;
	}

	final void setStrokeColor(PdfColorValue value) {
		strokeColor = value;
	}

	final String getLocalFontName() {
		return localFontName;
	}

	final void setLocalFontName(String value) {
		localFontName = value;
	}
}
