package com.ixleza.pdfdoc.generating.resourcehandling.fonts;

import com.ixleza.pdfdoc.geometry.PdfBounds;
import com.ixleza.pdfdoc.geometry.PdfPoint;
import com.ixleza.pdfdoc.geometry.PdfTransform;

/**
 * The metrics of a font in glyph space (thousandths of the font size): ascent, descent, leading,
 * bounding box and the advance of each character.
 */
public abstract class PdfFontMetrics {
	private double ascent;
	private double descent;
	private double leading;
	private PdfBounds fontBounds = PdfBounds.empty();

	public final double getAscent() {
		return ascent;
	}

	protected final void setAscent(double value) {
		ascent = value;
	}

	/** The descent, below the baseline, so usually negative. */
	public final double getDescent() {
		return descent;
	}

	protected final void setDescent(double value) {
		descent = value;
	}

	public final double getLeading() {
		return leading;
	}

	protected final void setLeading(double value) {
		leading = value;
	}

	public final PdfBounds getFontBounds() {
		return fontBounds;
	}

	protected final void setFontBounds(PdfBounds value) {
		fontBounds = value;
	}

	/** The advance of a character in glyph space, through the given matrix. */
	protected abstract PdfPoint getCharMetrics(char ch, PdfTransform matrix);

	/** The distance between baselines of lines of text at the given size. */
	public double getLineSpacing(double fontSize) {
		// Descent is negative, so subtracting it adds its depth: leading 0, ascent 900 and descent
		// -200 at size 12 give 13.2.
		return (leading + ascent - descent) * fontSize / 1000.0;
	}

	/** The advance of a text at the given size: where the next character would start. */
	public PdfPoint measureText(double fontSize, String text) {
		// Scaling by size/1000 turns glyph-space advances into text space: a 500-unit width at
		// size 10 advances 5.
		PdfTransform scale = PdfTransform.scale(fontSize / 1000.0, fontSize / 1000.0);
		double x = 0.0;
		double y = 0.0;
		for (int i = 0; i < text.length(); i++) {
			PdfPoint advance = getCharMetrics(text.charAt(i), scale);
			x += advance.getX();
			y += advance.getY();
		}
		return new PdfPoint(x, y);
	}
}
