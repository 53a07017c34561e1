/*
 * Holds a text state whose numeric fields, render mode and matrix start at PDF's text-state
 * defaults, with no font name and no colours. The is...Default methods compare a field with its
 * starting value, and needs...Color reports whether a colour was set. toDAString writes only the
 * font, size and fill colour as a default appearance string.
 */
package com.ixleza.pdfdoc.generating.rendering;

import com.ixleza.pdfdoc.generating.color.PdfCmykColor;
import com.ixleza.pdfdoc.generating.color.PdfColor;
import com.ixleza.pdfdoc.generating.color.PdfGrayColor;
import com.ixleza.pdfdoc.generating.color.PdfRgbColor;
import com.ixleza.pdfdoc.geometry.PdfTransform;

import java.io.Serializable;

/**
 * The text state of form fields and free text annotations (their default appearance, DA): font,
 * size, spacing, scaling, leading, rise, render mode, colours and text matrix.
 */
public class PdfTextAppearance implements Serializable {
	private static final long serialVersionUID = 1L;
	private String fontName;
	/**
	 * Stays 0 when the no-argument constructor is used, until setFontSize is called.
	 */
	private double fontSize;
	private double characterSpacing;
	private double wordSpacing;
	/**
	 * In percent: 100 leaves glyph widths unscaled, and isHorizontalScalingDefault tests for
	 * exactly this value.
	 */
	private double horizontalScaling = 100.0;
	private double leading;
	private double rise;
	private PdfTextRenderMode renderMode = PdfTextRenderMode.FILL;
	/**
	 * Null means the colour is not set, which is what needsStrokeColor and needsFillColor test.
	 */
	private PdfColor strokeColor;
	private PdfColor fillColor;
	private PdfTransform matrix = PdfTransform.identity();

	public PdfTextAppearance() {
	}

	public PdfTextAppearance(String fontName, double fontSize) {
		this.fontName = fontName;
		this.fontSize = fontSize;
	}

	/** A copy of another text state. */
	public PdfTextAppearance(PdfTextAppearance other) {
		fontName = other.fontName;
		fontSize = other.fontSize;
		characterSpacing = other.characterSpacing;
		wordSpacing = other.wordSpacing;
		horizontalScaling = other.horizontalScaling;
		leading = other.leading;
		rise = other.rise;
		renderMode = other.renderMode;
		// Both colours are assigned by reference, while the matrix gets a new PdfTransform built
		// from the other's.
		strokeColor = other.strokeColor;
		fillColor = other.fillColor;
		matrix = new PdfTransform(other.matrix);
	}

	public final String getFontName() {
		return fontName;
	}

	public final void setFontName(String value) {
		fontName = value;
	}

	public final double getFontSize() {
		return fontSize;
	}

	public final void setFontSize(double value) {
		fontSize = value;
	}

	public final double getCharacterSpacing() {
		return characterSpacing;
	}

	public final void setCharacterSpacing(double value) {
		characterSpacing = value;
	}

	public final boolean isCharacterSpacingDefault() {
		// An exact comparison: -0.0 counts as default, but a tiny value such as 1e-12 does not.
		return characterSpacing == 0.0;
	}

	public final double getWordSpacing() {
		return wordSpacing;
	}

	public final void setWordSpacing(double value) {
		wordSpacing = value;
	}

	public final boolean isWordSpacingDefault() {
		return wordSpacing == 0.0;
	}

	/** Horizontal scaling in percent (100 is unscaled). */
	public final double getHorizontalScaling() {
		return horizontalScaling;
	}

	public final void setHorizontalScaling(double value) {
		horizontalScaling = value;
	}

	public final boolean isHorizontalScalingDefault() {
		return horizontalScaling == 100.0;
	}

	public final double getLeading() {
		return leading;
	}

	public final void setLeading(double value) {
		leading = value;
	}

	public final boolean isLeadingDefault() {
		return leading == 0.0;
	}

	public final double getRise() {
		return rise;
	}

	public final void setRise(double value) {
		rise = value;
	}

	public final boolean isRiseDefault() {
		return rise == 0.0;
	}

	public final PdfTextRenderMode getRenderMode() {
		return renderMode;
	}

	public final void setRenderMode(PdfTextRenderMode value) {
		renderMode = value;
	}

	public final boolean isRenderModeDefault() {
		return renderMode == PdfTextRenderMode.FILL;
	}

	public final PdfColor getStrokeColor() {
		return strokeColor;
	}

	public final void setStrokeColor(PdfColor value) {
		strokeColor = value;
	}

	public final boolean needsStrokeColor() {
		return strokeColor != null;
	}

	public final PdfColor getFillColor() {
		return fillColor;
	}

	public final void setFillColor(PdfColor value) {
		fillColor = value;
	}

	public final boolean needsFillColor() {
		return fillColor != null;
	}

	public final PdfTransform getMatrix() {
		return matrix;
	}

	public final void setMatrix(PdfTransform value) {
		matrix = value;
	}

	/**
	 * The default appearance string (DA) of this text state: the font (by the given resource name)
	 * and size, and the fill colour when there is one, e.g. "/F1 12 Tf 0 0 1 rg".
	 */
	public String toDAString(String fontResourceName) {
		StringBuilder sb = new StringBuilder();
		// The '/' is added here, so the caller passes the bare resource name. For "F1" and 12.0
		// this gives "/F1 12 Tf".
		sb.append('/').append(fontResourceName).append(' ').append(number(fontSize)).append(" Tf");
		// Only gray, RGB and CMYK fill colours are written. A null or other colour gives the font
		// and size alone, and the stroke colour, spacings, scaling, leading, rise, render mode and
		// matrix never appear. Gray 0.5 at size 10 gives "/F1 10 Tf 0.5 g".
		if (fillColor instanceof PdfGrayColor) {
			sb.append(' ').append(number(((PdfGrayColor) fillColor).getGray())).append(" g");
		} else if (fillColor instanceof PdfRgbColor) {
			PdfRgbColor rgb = (PdfRgbColor) fillColor;
			sb.append(' ').append(number(rgb.getR())).append(' ').append(number(rgb.getG())).append(' ')
					.append(number(rgb.getB())).append(" rg");
		} else if (fillColor instanceof PdfCmykColor) {
			PdfCmykColor cmyk = (PdfCmykColor) fillColor;
			sb.append(' ').append(number(cmyk.getC())).append(' ').append(number(cmyk.getM())).append(' ')
					.append(number(cmyk.getY())).append(' ').append(number(cmyk.getK())).append(" k");
		}
		return sb.toString();
	}

	private static String number(double value) {
		// A whole value is printed without a decimal point and a fractional one through
		// Double.toString: 12.0 becomes "12", 0.25 stays "0.25".
		return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
	}
}
